/*
 * Converts FeedbackRequest to and from a JSON object with a single content key, handing the string
 * itself to the String adapter obtained from Moshi. Reading skips extra keys but rejects a null or
 * absent content. Writing always emits the key.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FeedbackRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FeedbackRequest>() {
  /**
   * selectName returns 0 for the content key and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FeedbackRequest").append(')') }

  /**
   * An explicit null content throws as soon as it is read, while an absent key is only detected
   * after endObject. If content appears twice, the later value wins.
   */
  public override fun fromJson(reader: JsonReader): FeedbackRequest {
    var content: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FeedbackRequest(
        content = content ?: throw Util.missingProperty("content", "content", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FeedbackRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
