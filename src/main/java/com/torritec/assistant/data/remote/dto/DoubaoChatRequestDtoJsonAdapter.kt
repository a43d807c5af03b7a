/*
 * Moshi adapter that maps DoubaoChatRequestDto to and from a JSON object with keys model, messages
 * and max_tokens. fromJson collects values in any key order, rejects JSON nulls for all three, and
 * tracks in a bit mask which of the defaulted properties model and maxTokens were supplied. With
 * both present it calls the constructor directly; otherwise it uses a cached, reflectively found
 * synthetic constructor so Kotlin fills the defaults. toJson always writes all three keys.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE",
    "RedundantVisibilityModifier", "UNUSED_PARAMETER", "CAST_NEVER_SUCCEEDS",
    "ArrayInDataClass", "SyntheticAccessor")
public class DoubaoChatRequestDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DoubaoChatRequestDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("model", "messages",
      "max_tokens")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "model")

  private val listOfDoubaoMessageDtoAdapter: JsonAdapter<List<DoubaoMessageDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DoubaoMessageDto::class.java),
      emptySet(), "messages")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "maxTokens")

  @Volatile
  private var constructorRef: Constructor<DoubaoChatRequestDto>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DoubaoChatRequestDto").append(')') }

  override fun fromJson(reader: JsonReader): DoubaoChatRequestDto {
    var model: String? = null
    var messages: List<DoubaoMessageDto>? = null
    // Starts at 0 rather than null so a non-null value can go to the primitive int parameter on
    // the reflective path even when max_tokens was absent; the set mask bit then makes Kotlin use
    // the default of 32768 instead.
    var maxTokens: Int? = 0
    // Reading model clears bit 0 and reading max_tokens clears bit 2; bit 1 belongs to messages,
    // which has no default and is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // model
          model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // messages
          messages = listOfDoubaoMessageDtoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("messages", "messages", reader)
        }
        2 -> {
          // maxTokens
          maxTokens = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxTokens",
              "max_tokens", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffa means bits 0 and 2 are both cleared. Example: {"messages":[...]} leaves mask0 at
    // -1, so the reflective branch builds the object with the default model and maxTokens 32768.
    if (mask0 == 0xfffffffa.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DoubaoChatRequestDto(
        model = model!!,
        messages = messages ?: throw Util.missingProperty("messages", "messages", reader),
        maxTokens = maxTokens!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DoubaoChatRequestDto> = this.constructorRef ?:
          DoubaoChatRequestDto::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // model may still be null here when absent; that is accepted because its mask bit is set and
      // the default replaces it.
      return localConstructor.newInstance(
          model,
          messages ?: throw Util.missingProperty("messages", "messages", reader),
          maxTokens,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DoubaoChatRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("model")
    stringAdapter.toJson(writer, value_.model)
    writer.name("messages")
    listOfDoubaoMessageDtoAdapter.toJson(writer, value_.messages)
    writer.name("max_tokens")
    intAdapter.toJson(writer, value_.maxTokens)
    writer.endObject()
  }
}
