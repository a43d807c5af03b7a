/*
 * Reads and writes DeviceInfoResponse as a JSON object with snake_case keys. fromJson walks the
 * object, routes each known key by its options index to a typed adapter and skips unknown keys,
 * while clearing a bit in mask0 for each optional field it sees. Only when message,
 * remaining_generations and is_vip all appeared does it use the primary constructor; otherwise it
 * calls the defaults constructor reflectively and caches it in constructorRef. toJson writes the
 * four fields back in declaration order.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DeviceInfoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceInfoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message",
      "remaining_generations", "is_vip")

  /**
   * Primitive boolean adapter, because success has no default: it must appear and must not be
   * null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "remainingGenerations")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isVip")

  @Volatile
  private var constructorRef: Constructor<DeviceInfoResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("DeviceInfoResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): DeviceInfoResponse {
    var success: Boolean? = null
    var message: String? = null
    var remainingGenerations: Int? = null
    var isVip: Boolean? = null
    // A set bit means the parameter was absent and its default value applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null for success throws here, before the missing-property check is ever
          // reached.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          // Bit 1 matches the constructor position of message; the other optional fields clear
          // bits 2 and 3.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          remainingGenerations = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          isVip = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unrecognised keys are consumed together with their values so the loop stays aligned on
          // the next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 has every bit set except 1, 2 and 3. Example: a body with only success and is_vip
    // leaves mask0 at 0xfffffff7, so bits 1 and 2 are still set and the reflective call fills
    // message and remainingGenerations with null.
    if (mask0 == 0xfffffff1.toInt()) {
      return DeviceInfoResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        message = message,
        remainingGenerations = remainingGenerations,
        isVip = isVip,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        localConstructor =
            DeviceInfoResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            String::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // A missing success still throws before the reflective call, since its primitive parameter
      // has no default.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          remainingGenerations,
          isVip,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceInfoResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("remaining_generations")
    nullableIntAdapter.toJson(writer, value.remainingGenerations)
    writer.name("is_vip")
    nullableBooleanAdapter.toJson(writer, value.isVip)
    writer.endObject()
  }
}
