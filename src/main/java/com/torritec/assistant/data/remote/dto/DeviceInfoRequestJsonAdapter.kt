/*
 * Converts DeviceInfoRequest to and from JSON objects that use snake_case keys. Reading matches
 * each key against options by index, hands value parsing to typed adapters taken from the Moshi
 * instance, and clears a bit in mask0 for each optional field it sees. If both optional fields
 * were present it calls the primary constructor; otherwise it calls Kotlin's default-argument
 * constructor through reflection, so missing fields take their declared defaults. Writing emits
 * all four keys in a fixed order.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DeviceInfoRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DeviceInfoRequest>() {
  /**
   * Key order fixes the indices selectName returns, and the when branches in fromJson depend on
   * them, so reordering these keys alone would swap fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id",
      "user_id",
      "invite_code",
      "timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "inviteCode")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "timestamp")

  /**
   * The reflective constructor is looked up on first use and then reused; volatile makes a value
   * stored by one thread visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<DeviceInfoRequest>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DeviceInfoRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): DeviceInfoRequest {
    var deviceId: String? = null
    var userId: String? = null
    var inviteCode: String? = null
    var timestamp: Long? = null
    // A set bit means the parameter was absent and its default value applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A required key sent as JSON null fails here, while an absent key fails later as a
          // missing property.
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
        }
        1 -> {
          userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
              "user_id", reader)
        }
        2 -> {
          inviteCode = nullableStringAdapter.fromJson(reader)
          // Clears bit 2, the position of inviteCode among the constructor parameters, marking it
          // as supplied even when its value is null.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          timestamp = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when bits 2 and 3 are both cleared. Example: with invite_code but no timestamp,
    // mask0 is 0xfffffffb, bit 3 is still set, so the reflective path runs and timestamp gets its
    // default.
    if (mask0 == 0xfffffff3.toInt()) {
      return DeviceInfoRequest(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
        inviteCode = inviteCode,
        timestamp = timestamp,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        localConstructor =
            DeviceInfoRequest::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, Long::class.javaObjectType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // The last two arguments are the mask that tells the constructor which defaults to apply and
      // the null marker its signature requires.
      return localConstructor.newInstance(
          deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
          userId ?: throw Util.missingProperty("userId", "user_id", reader),
          inviteCode,
          timestamp,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceInfoRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value.deviceId)
    writer.name("user_id")
    stringAdapter.toJson(writer, value.userId)
    writer.name("invite_code")
    nullableStringAdapter.toJson(writer, value.inviteCode)
    writer.name("timestamp")
    nullableLongAdapter.toJson(writer, value.timestamp)
    writer.endObject()
  }
}
