/*
 * Converts a role/content JSON object to and from DoubaoMessageDto, using one shared String
 * adapter for both fields. Keys not in the options list are skipped, and a repeated key keeps its
 * last value.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DoubaoMessageDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DoubaoMessageDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("role", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "role")

    /**
     * A capacity of 38 matches the 21-character prefix, the 16-character class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("DoubaoMessageDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DoubaoMessageDto {
        var role: String? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null fails here at once, whereas a key that never appears is
                    // only reported after endObject, when the object is built.
                    role = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("role", "role", reader)
                }
                1 -> {
                    content = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("content", "content", reader)
                }
                -1 -> {
                    // skipName comes before skipValue because selectName returned -1 without
                    // consuming the unknown key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DoubaoMessageDto(
            role = role ?: throw Util.missingProperty("role", "role", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DoubaoMessageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
