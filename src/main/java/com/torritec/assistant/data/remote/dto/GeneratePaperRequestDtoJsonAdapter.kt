/*
 * Reads and writes GeneratePaperRequestDto as a JSON object whose last key is the snake_case
 * question_count, and while reading it tracks whether that defaulted field was present. When it
 * was, the primary constructor is called directly. When it was not, Kotlin's default-argument
 * constructor is found by reflection, cached in constructorRef and given a bit mask so that the
 * default of 100 applies.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GeneratePaperRequestDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeneratePaperRequestDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("prompt", "category", "difficulty",
      "question_count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "prompt")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "questionCount")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("GeneratePaperRequestDto").append(')') }

  public override fun fromJson(reader: JsonReader): GeneratePaperRequestDto {
    var prompt: String? = null
    var category: String? = null
    var difficulty: String? = null
    var questionCount: Int = 0
    // All bits set means every parameter still takes its default. Only bit 3, the fourth parameter
    // questionCount, is ever cleared, so the mask ends as either -1 or 0xfffffff7.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> prompt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prompt", "prompt",
            reader)
        1 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
            "category", reader)
        2 -> difficulty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("difficulty",
            "difficulty", reader)
        3 -> {
          questionCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionCount",
              "question_count", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with only prompt, category and difficulty leaves the mask at -1, so the
    // else branch builds the object with questionCount 100 rather than the placeholder 0.
    if (mask0 == 0xfffffff7.toInt()) {
      return GeneratePaperRequestDto(
          prompt = prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
          category = category ?: throw Util.missingProperty("category", "category", reader),
          difficulty = difficulty ?: throw Util.missingProperty("difficulty", "difficulty", reader),
          questionCount = questionCount
      )
    } else {
      // Missing defaulted fields: use the synthetic constructor with the default mask
      val constructorRef = this.constructorRef ?:
          GeneratePaperRequestDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments are the four declared parameters followed by the mask and a null marker. The
      // questionCount passed here is ignored because its mask bit is set, and required fields
      // still throw when missing.
      return constructorRef.newInstance(
          prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
          category ?: throw Util.missingProperty("category", "category", reader),
          difficulty ?: throw Util.missingProperty("difficulty", "difficulty", reader),
          questionCount,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GeneratePaperRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("prompt")
    stringAdapter.toJson(writer, value_.prompt)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("difficulty")
    stringAdapter.toJson(writer, value_.difficulty)
    writer.name("question_count")
    intAdapter.toJson(writer, value_.questionCount)
    writer.endObject()
  }

  /**
   * Filled by the first fromJson call that needs defaults. Concurrent first calls may each do the
   * reflective lookup, and the later write replaces the field with the same constructor.
   */
  @Volatile
  private var constructorRef:
      Constructor<GeneratePaperRequestDto>? = null
}
