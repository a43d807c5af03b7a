/*
 * Converts QuestionDto to and from a JSON object with eleven keys. fromJson fills one local per
 * key through the options table, and a bitmask records which of the three defaulted parameters
 * (options, explanation, score) appeared. After the object closes, required keys are checked and
 * the mask picks either the plain constructor or a reflective defaults constructor cached in
 * constructorRef. toJson writes every key with the same per-type adapters, built once from the
 * supplied Moshi.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class QuestionDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuestionDto>() {
  /**
   * The index order is the contract for the when branches in fromJson: selectName returns 0 for id
   * through 10 for question_type, and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title",
      "content", "options", "correct_answer", "explanation", "difficulty", "category", "tags",
      "score", "question_type")

  /**
   * Shared by all seven non-null String properties, not only id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Used for options, where a JSON null passes through instead of throwing.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "options")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "explanation")

  /**
   * Same type as above but for tags, where a null result becomes an unexpectedNull error.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tags")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "score")

  @Volatile
  private var constructorRef: Constructor<QuestionDto>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("QuestionDto").append(')') }

  override fun fromJson(reader: JsonReader): QuestionDto {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var options: List<String>? = null
    var correctAnswer: String? = null
    var explanation: String? = null
    var difficulty: String? = null
    var category: String? = null
    var tags: List<String>? = null
    // Starts at 0 rather than null so the reflective call gets a valid primitive int when score is
    // absent; the mask tells the constructor to ignore it.
    var score: Int? = 0
    var questionType: String? = null
    // All bits start set; reading options, explanation or score clears the bit at that parameter's
    // position (3, 5, 9), so a set bit means "use the default".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a required key fails here, an absent key fails later via
          // missingProperty, and a repeated key overwrites the earlier value.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        2 -> {
          content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
              "content", reader)
        }
        3 -> {
          options = nullableListOfStringAdapter.fromJson(reader)
          // The bit is cleared even when the value is null, so an explicit null overrides the
          // default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          correctAnswer = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("correctAnswer", "correct_answer", reader)
        }
        5 -> {
          explanation = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          difficulty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("difficulty",
              "difficulty", reader)
        }
        7 -> {
          category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
              "category", reader)
        }
        8 -> {
          tags = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tags", "tags",
              reader)
        }
        9 -> {
          score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          questionType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionType",
              "question_type", reader)
        }
      }
    }
    reader.endObject()
      // Equals -1 with bits 3, 5 and 9 cleared. Example: options and score present but no
      // explanation leaves 0xfffffdf7, bit 5 stays set, and the reflective branch lets QuestionDto
      // supply explanation's default.
      if (mask0 == 0xfffffdd7.toInt()) {
        // All parameters with defaults are set, invoke the constructor directly
        return QuestionDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader),
            options = options,
            correctAnswer = correctAnswer ?: throw Util.missingProperty("correctAnswer",
                "correct_answer", reader),
            explanation = explanation,
            difficulty = difficulty ?: throw Util.missingProperty("difficulty", "difficulty",
                reader),
            category = category ?: throw Util.missingProperty("category", "category", reader),
            tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
            score = score!!,
            questionType = questionType ?: throw Util.missingProperty("questionType",
                "question_type", reader)
        )
     } else {
      // Reflectively invoke the synthetic defaults constructor marked with DefaultConstructorMarker
      @Suppress("UNCHECKED_CAST")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        localConstructor = QuestionDto::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, List::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, List::class.java,
            Int::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Required values are checked before the call, so a missing key throws missingProperty
      // rather than a reflection error.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          content ?: throw Util.missingProperty("content", "content", reader),
          options,
          correctAnswer ?: throw Util.missingProperty("correctAnswer", "correct_answer", reader),
          explanation,
          difficulty ?: throw Util.missingProperty("difficulty", "difficulty", reader),
          category ?: throw Util.missingProperty("category", "category", reader),
          tags ?: throw Util.missingProperty("tags", "tags", reader),
          score,
          questionType ?: throw Util.missingProperty("questionType", "question_type", reader),
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: QuestionDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all eleven keys on every call in fixed order under their JSON names.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("options")
    nullableListOfStringAdapter.toJson(writer, value_.options)
    writer.name("correct_answer")
    stringAdapter.toJson(writer, value_.correctAnswer)
    writer.name("explanation")
    nullableStringAdapter.toJson(writer, value_.explanation)
    writer.name("difficulty")
    stringAdapter.toJson(writer, value_.difficulty)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("tags")
    listOfStringAdapter.toJson(writer, value_.tags)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("question_type")
    stringAdapter.toJson(writer, value_.questionType)
    writer.endObject()
  }
}
