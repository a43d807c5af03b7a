/*
 * Converts between JSON objects and DisplayInfoResponse for Moshi. fromJson reads keys in any
 * order into locals through per-type delegate adapters and records in a bit mask which defaulted
 * properties appeared. It then builds the object through the primary constructor, or through a
 * reflectively found and cached synthetic defaults constructor when some were absent. toJson
 * writes the five properties back under the same JSON names.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE",
    "RedundantVisibilityModifier", "UNUSED_PARAMETER", "CAST_NEVER_SUCCEEDS",
    "ArrayInDataClass", "SyntheticAccessor")
public class DisplayInfoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisplayInfoResponse>() {
  /**
   * Index order here is what selectName returns and what the when branches in fromJson match: 0 is
   * success through 4 is is_active, and unknown keys give -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "id", "title",
      "content", "is_active")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_active")

  /**
   * Filled on the first reflective construction and reused afterwards; volatile so a constructor
   * stored by one thread is visible to others.
   */
  @Volatile
  private var constructorRef: Constructor<DisplayInfoResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DisplayInfoResponse").append(')') }

  override fun fromJson(reader: JsonReader): DisplayInfoResponse {
    var success: Boolean? = null
    var id: Int? = null
    var title: String? = null
    var content: String? = null
    var is_active: Boolean? = null
    // Starts with every bit set. Reading id, title, content or is_active clears bit 1, 2, 3 or 4
    // even when the JSON value is null, so an explicit null is kept instead of being replaced by a
    // default. Bit 0, for success, is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
        }
        1 -> {
          // id
          id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // title
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // content
          content = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // is_active
          is_active = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, meaning all four optional keys were present.
    // Example: a body with only success and id leaves mask0 at 0xfffffffd, so the reflective
    // branch runs with the bits for title, content and is_active still set.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DisplayInfoResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader),
        id = id,
        title = title,
        content = content,
        is_active = is_active
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DisplayInfoResponse> = this.constructorRef ?:
          DisplayInfoResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaObjectType, String::class.java, String::class.java, Boolean::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the marker
      // parameter; a missing success is only reported here, after the whole object was consumed.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          id,
          title,
          content,
          is_active,
          mask0,
          null
      )
    }
  }

  /**
   * Every property is written, nulls included; whether a null pair actually appears in the output
   * is decided by the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: DisplayInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("id")
    nullableIntAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)
    writer.name("is_active")
    nullableBooleanAdapter.toJson(writer, value_.is_active)
    writer.endObject()
  }
}
