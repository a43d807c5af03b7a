/*
 * Converts QuestionAnswer objects to and from JSON objects with Moshi, using per-type adapters
 * built once from the Moshi instance. Reading walks the object's keys, fills local variables and
 * records in a bit mask which parameters that have defaults were seen. It then calls the plain
 * constructor when all of them were present, or otherwise the cached synthetic defaults
 * constructor. Writing emits all ten keys in a fixed order.
 */
package com.torritec.assistant.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class QuestionAnswerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<QuestionAnswer>() {
  /**
   * The key order here fixes the indexes that selectName returns, and the branches in fromJson
   * match those indexes one to one; an unknown key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("questionId", "questionTitle",
      "questionIndex", "userAnswer", "correctAnswer", "userAnswerDisplay", "correctAnswerDisplay",
      "explanation", "isCorrect", "score")

  /**
   * Shared by every non-null String property.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "questionId")

  /**
   * Serves both questionIndex and score.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "questionIndex")

  /**
   * Only explanation may hold JSON null, so it alone uses a nullable String adapter.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "explanation")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isCorrect")

  /**
   * Lazily cached synthetic constructor; concurrent first calls may each look it up and the last
   * write is kept, while the volatile field makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<QuestionAnswer>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("QuestionAnswer").append(')') }

  public override fun fromJson(reader: JsonReader): QuestionAnswer {
    var questionId: String? = null
    var questionTitle: String? = null
    // Starts at 0 rather than null so the reflective path can pass a primitive int even when the
    // key is absent; its bit in mask0 then tells the constructor to use the default instead.
    var questionIndex: Int? = 0
    var userAnswer: String? = null
    var correctAnswer: String? = null
    var userAnswerDisplay: String? = null
    var correctAnswerDisplay: String? = null
    var explanation: String? = null
    var isCorrect: Boolean? = null
    var score: Int? = null
    // All bits set means every parameter uses its default; reading a defaulted parameter clears
    // its bit (2 for questionIndex, 5 and 6 for the display strings, 7 for explanation).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // JSON null for a non-null field fails at once, while an absent key is only caught after
          // endObject.
          questionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionId",
              "questionId", reader)
        }
        1 -> {
          questionTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionTitle", "questionTitle", reader)
        }
        2 -> {
          questionIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("questionIndex",
              "questionIndex",
              reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          userAnswer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAnswer",
              "userAnswer", reader)
        }
        4 -> {
          correctAnswer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correctAnswer", "correctAnswer", reader)
        }
        5 -> {
          userAnswerDisplay = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAnswerDisplay", "userAnswerDisplay", reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          correctAnswerDisplay = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correctAnswerDisplay", "correctAnswerDisplay", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          // JSON null is accepted here and still clears the bit, so an explicit null replaces the
          // default.
          explanation = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          isCorrect = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCorrect",
              "isCorrect", reader)
        }
        9 -> {
          score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and the value must be skipped to leave the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF1B is -1 with bits 2, 5, 6 and 7 cleared, so it matches only when all four defaulted
    // keys were read; for example, a missing explanation leaves bit 7 set, giving 0xFFFFFF9B and
    // the reflective path.
    if (mask0 == 0xFFFFFF1B.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return QuestionAnswer(
        questionId = questionId ?: throw Util.missingProperty("questionId", "questionId", reader),
        questionTitle = questionTitle ?: throw Util.missingProperty("questionTitle","questionTitle", reader),
        questionIndex = questionIndex!!,
        userAnswer = userAnswer ?: throw Util.missingProperty("userAnswer", "userAnswer", reader),
        correctAnswer = correctAnswer ?: throw Util.missingProperty("correctAnswer","correctAnswer", reader),
        userAnswerDisplay = userAnswerDisplay!!,
        correctAnswerDisplay = correctAnswerDisplay!!,
        explanation = explanation,
        isCorrect = isCorrect ?: throw Util.missingProperty("isCorrect", "isCorrect", reader),
        score = score ?: throw Util.missingProperty("score", "score", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor marker
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<QuestionAnswer> = this.constructorRef ?:
          QuestionAnswer::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which arguments to replace with defaults, and the
      // trailing null fills the marker parameter; required fields still throw missingProperty when
      // absent.
      return localConstructor.newInstance(
          questionId ?: throw Util.missingProperty("questionId", "questionId", reader),
          questionTitle ?: throw Util.missingProperty("questionTitle", "questionTitle", reader),
          questionIndex,
          userAnswer ?: throw Util.missingProperty("userAnswer", "userAnswer", reader),
          correctAnswer ?: throw Util.missingProperty("correctAnswer", "correctAnswer", reader),
          userAnswerDisplay,
          correctAnswerDisplay,
          explanation,
          isCorrect ?: throw Util.missingProperty("isCorrect", "isCorrect", reader),
          score ?: throw Util.missingProperty("score", "score", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property, including a null explanation, in the same order as the options list.
   */
  public override fun toJson(writer: JsonWriter, value_: QuestionAnswer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("questionId")
    stringAdapter.toJson(writer, value_.questionId)
    writer.name("questionTitle")
    stringAdapter.toJson(writer, value_.questionTitle)
    writer.name("questionIndex")
    intAdapter.toJson(writer, value_.questionIndex)
    writer.name("userAnswer")
    stringAdapter.toJson(writer, value_.userAnswer)
    writer.name("correctAnswer")
    stringAdapter.toJson(writer, value_.correctAnswer)
    writer.name("userAnswerDisplay")
    stringAdapter.toJson(writer, value_.userAnswerDisplay)
    writer.name("correctAnswerDisplay")
    stringAdapter.toJson(writer, value_.correctAnswerDisplay)
    writer.name("explanation")
    nullableStringAdapter.toJson(writer, value_.explanation)
    writer.name("isCorrect")
    booleanAdapter.toJson(writer, value_.isCorrect)
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.endObject()
  }
}
