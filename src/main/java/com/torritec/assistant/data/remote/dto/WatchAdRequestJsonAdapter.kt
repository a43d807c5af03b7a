/*
 * Converts WatchAdRequest to and from a JSON object whose only known key is device_id, and hands
 * the string value itself to the String adapter obtained from Moshi. Reading requires that key to
 * be present and non-null, and writing emits exactly that one key.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WatchAdRequestJsonAdapter(moshi: Moshi) : JsonAdapter<WatchAdRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  public override fun fromJson(reader: JsonReader): WatchAdRequest {
    var deviceId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for device_id and -1 for any other key, which is skipped with its
      // value; if device_id appears twice, the last value wins.
      when (reader.selectName(options)) {
        0 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "device_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching the end of the object without seeing device_id makes the read fail with a
    // missing-property error.
    return WatchAdRequest(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WatchAdRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("WatchAdRequest").append(')')
    }
}
