/*
 * Converts SmsSendRequest to and from a JSON object whose only used key is phone. fromJson reads
 * phone through the String adapter and skips every other key. Once the object is closed, it throws
 * if phone was missing or null. toJson writes just the phone key and throws on a null request.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// 代码由Moshi代码生成器生成 - 不应修改！
@Suppress(
    "DEPRECATION",
    "ArrayInDataClass",
    "RedundantVisibilityModifier",
    "RedundantUnitReturnType",
    "RemoveRedundantQualifierName",
    "SetterBackingFieldAssignment",
    "PropertyName",
    "UNUSED_EXPRESSION",
    "UnnecessaryVariable",
    "UNNECESSARY_NOT_NULL_ASSERTION",
    "KotlinRedundantDiagnosticSuppress",
    "LocalVariableName",
    "RedundantSuppression",
)
public class SmsSendRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SmsSendRequest>() {
    /**
     * There is a single option, so selectName yields 0 for phone and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("phone")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "phone",
    )

    public override fun toString(): String = "GeneratedJsonAdapter(SmsSendRequest)"

    public override fun fromJson(reader: JsonReader): SmsSendRequest {
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone",
                            "phone", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SmsSendRequest(
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader)
        )
    }

    /**
     * A null argument is rejected here; callers that need null output must wrap this adapter with
     * nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value_: SmsSendRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }
}
