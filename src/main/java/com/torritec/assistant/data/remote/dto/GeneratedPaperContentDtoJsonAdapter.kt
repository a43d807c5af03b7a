/*
 * Maps GeneratedPaperContentDto to and from JSON, using a non-null String adapter for title, a
 * null-accepting one for description, and a parameterized List-of-Map adapter from Moshi for
 * questions. Reading rejects a null or missing title or questions, but lets description be absent
 * or null, and in either case it stays null.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GeneratedPaperContentDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GeneratedPaperContentDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description",
      "questions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  /**
   * Question values are decoded by Moshi's Object handling, so a JSON number such as 5 arrives as
   * the Double 5.0 and nested objects arrive as maps.
   */
  private val listOfMapOfStringAnyAdapter: JsonAdapter<List<Map<String, Any>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(),
      "questions")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("GeneratedPaperContentDto").append(')') }

  public override fun fromJson(reader: JsonReader): GeneratedPaperContentDto {
    var title: String? = null
    var description: String? = null
    var questions: List<Map<String, Any>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        // No null check here: an explicit null and a missing key both leave description null.
        1 -> description = nullableStringAdapter.fromJson(reader)
        2 -> questions = listOfMapOfStringAnyAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("questions", "questions", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GeneratedPaperContentDto(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        description = description,
        questions = questions ?: throw Util.missingProperty("questions", "questions", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: GeneratedPaperContentDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("description")
    // A null description is either written as JSON null or dropped, depending on the writer's
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("questions")
    listOfMapOfStringAnyAdapter.toJson(writer, value_.questions)
    writer.endObject()
  }
}
