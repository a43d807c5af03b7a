/*
 * Converts the token usage object with the keys prompt_tokens, completion_tokens and total_tokens
 * to and from DoubaoUsageDto. All three counts are required non-null integers and share one
 * primitive Int adapter. The values are copied as read, with no check that the total equals the
 * sum of the other two.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DoubaoUsageDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DoubaoUsageDto>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("prompt_tokens", "completion_tokens", "total_tokens")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "promptTokens")

    /**
     * A capacity of 36 is the exact length of the result: 21 + 14 + 1 characters.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("DoubaoUsageDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DoubaoUsageDto {
        // The nullable locals record whether each key was seen; the non-null Int fields are filled
        // in only at the end.
        var promptTokens: Int? = null
        var completionTokens: Int? = null
        var totalTokens: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The Int adapter reads through the reader's integer access, so a fractional
                    // value or one outside the Int range, such as 3000000000, makes reading fail
                    // instead of being truncated.
                    promptTokens = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("promptTokens", "prompt_tokens", reader)
                }
                1 -> {
                    completionTokens = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("completionTokens", "completion_tokens",
                                reader)
                }
                2 -> {
                    totalTokens = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("totalTokens", "total_tokens", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Errors give both the Kotlin name and the JSON name, so a missing total_tokens is
        // reported as totalTokens and total_tokens.
        return DoubaoUsageDto(
            promptTokens = promptTokens ?: throw Util.missingProperty("promptTokens",
                "prompt_tokens", reader),
            completionTokens = completionTokens ?: throw Util.missingProperty("completionTokens",
                "completion_tokens", reader),
            totalTokens = totalTokens ?: throw Util.missingProperty("totalTokens", "total_tokens",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DoubaoUsageDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("prompt_tokens")
        intAdapter.toJson(writer, value_.promptTokens)
        writer.name("completion_tokens")
        intAdapter.toJson(writer, value_.completionTokens)
        writer.name("total_tokens")
        intAdapter.toJson(writer, value_.totalTokens)
        writer.endObject()
    }
}
