/*
 * Reads and writes the chat response object with keys id, choices and usage, passing each value to
 * a per-type adapter taken from the Moshi instance at construction. Reading walks the object key
 * by key and records in a bit mask whether usage appeared. It then builds the result through the
 * plain constructor, or through a cached reflective constructor that applies the declared default
 * for usage.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DoubaoChatResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DoubaoChatResponseDto>() {

    /**
     * Key order fixes the indices selectName returns in fromJson: 0 for id, 1 for choices, 2 for
     * usage.
     */
    private val options = JsonReader.Options.of("id", "choices", "usage")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val listOfDoubaoChoiceDtoAdapter: JsonAdapter<List<DoubaoChoiceDto>> =
        moshi.adapter<List<DoubaoChoiceDto>>(
            Types.newParameterizedType(List::class.java, DoubaoChoiceDto::class.java),
            emptySet(),
            "choices",
        )
    private val nullableDoubaoUsageDtoAdapter: JsonAdapter<DoubaoUsageDto> =
        moshi.adapter(DoubaoUsageDto::class.java, emptySet(), "usage")

    // Cached synthetic constructor that fills in default values for absent properties
    @Volatile
    private var constructorRef: Constructor<DoubaoChatResponseDto>? = null

    override fun fromJson(reader: JsonReader): DoubaoChatResponseDto {
        var id: String? = null
        var choices: List<DoubaoChoiceDto>? = null
        var usage: DoubaoUsageDto? = null

        reader.beginObject()
        // All bits start set, and a cleared bit means that property was read; only usage, bit 2,
        // is tracked.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not listed in options are dropped together with their values instead of
                    // failing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        // A present but null id is rejected here, while an absent id is only
                        // caught after the loop.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    choices = listOfDoubaoChoiceDtoAdapter.fromJson(reader)
                    if (choices == null) {
                        throw Util.unexpectedNull("choices", "choices", reader)
                    }
                }
                2 -> {
                    usage = nullableDoubaoUsageDtoAdapter.fromJson(reader)
                    // Bit 2 is cleared even when usage is an explicit null, so that null is kept
                    // rather than replaced by a default.
                    mask = mask and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()

        // Example: with usage present the mask is -1 and 0xFFFFFFFB, which is -5, so no default is
        // needed and the constructor is called directly.
        if (mask == -5) {
            return DoubaoChatResponseDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                choices = choices ?: throw Util.missingProperty("choices", "choices", reader),
                usage = usage,
            )
        }

        // Looked up once and stored; concurrent first calls may each do the lookup, which only
        // repeats the same work.
        val constructor: Constructor<DoubaoChatResponseDto> = this.constructorRef
            ?: DoubaoChatResponseDto::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                DoubaoUsageDto::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // With bit 2 still set, the constructor uses the default for usage; the trailing null
        // fills the marker parameter.
        return constructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            choices ?: throw Util.missingProperty("choices", "choices", reader),
            usage,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: DoubaoChatResponseDto?) {
        if (value_ == null) {
            // Null values are refused rather than written; wrapping with nullSafe lets callers
            // write them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("choices")
        listOfDoubaoChoiceDtoAdapter.toJson(writer, value_.choices)
        writer.name("usage")
        nullableDoubaoUsageDtoAdapter.toJson(writer, value_.usage)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DoubaoChatResponseDto)"
}
