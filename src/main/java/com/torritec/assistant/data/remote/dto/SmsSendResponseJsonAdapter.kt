/*
 * Converts SmsSendResponse to and from a JSON object with the keys code and msg. fromJson fills
 * local variables while walking the keys and ignores unknown ones. It constructs the response only
 * after the closing brace, throwing if either key is missing or null. toJson writes code then msg
 * and rejects a null response.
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
public class SmsSendResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SmsSendResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "msg")

    /**
     * Built for the primitive int type, matching the non-nullable Int code property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "code",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "msg",
    )

    public override fun toString(): String = "GeneratedJsonAdapter(SmsSendResponse)"

    /**
     * For {"code":0,"msg":"ok","extra":[1,2]}, selectName returns 0, 1 and -1 in turn. The array
     * is skipped, and the result is SmsSendResponse(code = 0, msg = "ok").
     */
    public override fun fromJson(reader: JsonReader): SmsSendResponse {
        var code: Int? = null
        var msg: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                            reader)

                // An explicit "msg": null is reported here as an unexpected null, which is a
                // different error from the key being absent.
                1 ->
                    msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                            reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SmsSendResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SmsSendResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.endObject()
    }
}
