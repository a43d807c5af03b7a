/*
 * Converts SmsCheckRequest to and from a JSON object with the keys phone, code and device_id, all
 * through one String adapter. fromJson collects each key into a local variable and skips unknown
 * keys. It builds the request only after the closing brace, so a missing or null key throws
 * instead of yielding a partial object. toJson writes the three keys in a fixed order and rejects
 * a null request.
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
public class SmsCheckRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SmsCheckRequest>() {
    /**
     * The position in this list is what selectName returns, so the order here must match the when
     * branches 0, 1 and 2 below; device_id is the JSON spelling of the deviceId property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("phone", "code", "device_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "phone",
    )

    public override fun toString(): String = "GeneratedJsonAdapter(SmsCheckRequest)"

    public override fun fromJson(reader: JsonReader): SmsCheckRequest {
        var phone: String? = null
        var code: String? = null
        var deviceId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so for {"code":"1","code":"2"} the
            // request gets code "2".
            when (reader.selectName(options)) {
                0 ->
                    phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone",
                            "phone", reader)

                1 ->
                    code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                            "code", reader)

                2 ->
                    deviceId = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("deviceId", "device_id", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name, otherwise the reader would
                    // not be positioned at the next name; unknown fields therefore never stop
                    // parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SmsCheckRequest(
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
            code = code ?: throw Util.missingProperty("code", "code", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: SmsCheckRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.endObject()
    }
}
