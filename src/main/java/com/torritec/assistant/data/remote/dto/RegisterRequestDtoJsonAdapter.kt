/*
 * Reads and writes RegisterRequestDto as a JSON object with the keys username, email and password,
 * all required non-null strings. fromJson collects each value into a local as selectName matches
 * it, skipping unknown keys, then builds the object once the closing brace is consumed; toJson
 * emits the three keys in fixed order. One String adapter from the supplied Moshi serves every
 * field.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RegisterRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterRequestDto>() {
  /**
   * Positions 0 to 2 match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "email", "password")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RegisterRequestDto").append(')') }

  override fun fromJson(reader: JsonReader): RegisterRequestDto {
    var username: String? = null
    var email: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws unexpectedNull at once; a duplicate key overwrites the earlier
          // value.
          username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
              "username", reader)
        }
        1 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        2 -> {
          password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
              "password", reader)
        }
      }
    }
    reader.endObject()
    // Runs only after endObject, so a key missing anywhere in the object is reported via
    // missingProperty with its JSON name.
    return RegisterRequestDto(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        email = email ?: throw Util.missingProperty("email", "email", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RegisterRequestDto?) {
    // Null values are refused; wrap the adapter with nullSafe() to write JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
