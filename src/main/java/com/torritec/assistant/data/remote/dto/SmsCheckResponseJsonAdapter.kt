/*
 * Converts SmsCheckResponse to and from a JSON object with the keys code, msg, token and phone.
 * code goes through an int adapter and msg through a String adapter. Both must be present and
 * non-null, otherwise fromJson throws. token and phone use a nullable String adapter, so each may
 * be absent or null and ends up null either way. Unknown keys are skipped, and toJson writes the
 * keys in a fixed order and rejects a null response.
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
public class SmsCheckResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SmsCheckResponse>() {
    /**
     * Positions 0 to 3 here are the branch numbers in the when inside fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "msg", "token",
            "phone")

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

    /**
     * This is the same String type as stringAdapter but typed nullable, so a JSON null is kept
     * rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "token",
    )

    public override fun toString(): String = "GeneratedJsonAdapter(SmsCheckResponse)"

    public override fun fromJson(reader: JsonReader): SmsCheckResponse {
        var code: Int? = null
        var msg: String? = null
        var token: String? = null
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->
                    code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
                            reader)

                1 ->
                    msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                            reader)

                // There is no null check here: {"token":null} and an object without token both
                // yield token = null.
                2 -> token = nullableStringAdapter.fromJson(reader)
                3 -> phone = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missingProperty checks run only after endObject, so for {"msg":"ok"} the whole
        // object is consumed and then the missing code is reported.
        return SmsCheckResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            token = token,
            phone = phone
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SmsCheckResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }
}
