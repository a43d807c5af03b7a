/*
 * Reads and writes one choice of a chat response, mapping the JSON keys index, message and
 * finish_reason onto DoubaoChoiceDto with Moshi. Index and message must be present and non-null,
 * while finish_reason may be null or missing. Parsed values are gathered in locals first; when
 * finish_reason never appeared, the object is built through a default-argument constructor that is
 * found by reflection and then cached.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DoubaoChoiceDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DoubaoChoiceDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("index", "message",
        "finish_reason")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "index")

    private val doubaoMessageDtoAdapter: JsonAdapter<DoubaoMessageDto> =
        moshi.adapter(DoubaoMessageDto::class.java, emptySet(), "message")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "finishReason")

    @Volatile
    private var constructorRef: Constructor<DoubaoChoiceDto>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("DoubaoChoiceDto").append(')')
    }

    override fun fromJson(reader: JsonReader): DoubaoChoiceDto {
        var index: Int? = null
        var message: DoubaoMessageDto? = null
        var finishReason: String? = null
        // Starting at -1 marks every parameter as "use default"; bit 2 is cleared only once the
        // finish_reason key has been seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    index = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("index", "index", reader)
                }
                1 -> {
                    message = doubaoMessageDtoAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("message", "message", reader)
                }
                2 -> {
                    finishReason = nullableStringAdapter.fromJson(reader)
                    // This is cleared even for an explicit JSON null, so null is passed on as
                    // given rather than replaced by the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -5, which is -1 with only bit 2 cleared, so finish_reason was read and the
        // plain constructor is enough; an object without that key leaves mask0 at -1 and goes to
        // the other branch.
        if (mask0 == 0xfffffffb.toInt()) {
            return DoubaoChoiceDto(
                index = index ?: throw Util.missingProperty("index", "index", reader),
                message = message ?: throw Util.missingProperty("message", "message", reader),
                finishReason = finishReason
            )
        } else {
            // Kotlin's synthetic constructor takes the mask plus a marker argument, so the class's
            // own default fills finishReason; the reflective lookup is stored in the volatile
            // field and reused on later calls.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    DoubaoChoiceDto::class.java.getDeclaredConstructor(Int::class.java,
                    DoubaoMessageDto::class.java, String::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
                            it }
            return localConstructor.newInstance(
                index ?: throw Util.missingProperty("index", "index", reader),
                message ?: throw Util.missingProperty("message", "message", reader),
                finishReason,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * All three keys are always written in this order, and a null finishReason is handed to the
     * nullable adapter.
     */
    override fun toJson(writer: JsonWriter, value_: DoubaoChoiceDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.name("message")
        doubaoMessageDtoAdapter.toJson(writer, value_.message)
        writer.name("finish_reason")
        nullableStringAdapter.toJson(writer, value_.finishReason)
        writer.endObject()
    }
}
