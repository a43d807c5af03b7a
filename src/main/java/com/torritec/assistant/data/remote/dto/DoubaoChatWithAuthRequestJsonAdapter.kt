/*
 * Reads and writes the chat request with keys model, messages, max_tokens and token. Each value
 * goes through an adapter taken from the Moshi instance. Reading records in a bit mask which
 * defaulted properties appeared. When all of them appeared, it calls the constructor directly.
 * Otherwise a cached reflective constructor receives the mask and fills in the defaults for the
 * missing ones.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DoubaoChatWithAuthRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DoubaoChatWithAuthRequest>() {

    /**
     * Index order here is what fromJson matches on: 0 model, 1 messages, 2 max_tokens, 3 token.
     */
    private val options = JsonReader.Options.of("model", "messages", "max_tokens", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "model")
    private val listOfMessagesAdapter: JsonAdapter<List<DoubaoMessageDto>> =
        moshi.adapter<List<DoubaoMessageDto>>(
            Types.newParameterizedType(List::class.java, DoubaoMessageDto::class.java),
            emptySet(),
            "messages",
        )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "maxTokens")
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    // Cached synthetic constructor that fills in default values for absent properties
    @Volatile
    private var constructorRef: Constructor<DoubaoChatWithAuthRequest>? = null

    override fun fromJson(reader: JsonReader): DoubaoChatWithAuthRequest {
        var model: String? = null
        var messages: List<DoubaoMessageDto>? = null
        // Zero only fills the primitive slot; if max_tokens is absent its mask bit stays set and
        // the default replaces it.
        var maxTokens: Int? = 0
        var token: String? = null

        reader.beginObject()
        // Bits 0, 2 and 3 track model, max_tokens and token; messages has no default and is never
        // tracked.
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    model = stringAdapter.fromJson(reader)
                    if (model == null) {
                        throw Util.unexpectedNull("model", "model", reader)
                    }
                    // The bit is cleared only after the null check, which is why the fast path can
                    // cast model without a check.
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    messages = listOfMessagesAdapter.fromJson(reader)
                    if (messages == null) {
                        throw Util.unexpectedNull("messages", "messages", reader)
                    }
                }
                2 -> {
                    maxTokens = intAdapter.fromJson(reader)
                    if (maxTokens == null) {
                        // The error names both the property and its JSON key, because they differ.
                        throw Util.unexpectedNull("maxTokens", "max_tokens", reader)
                    }
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    // An explicit null token still counts as present and clears bit 3.
                    mask = mask and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()

        // Example: -1 with bits 0, 2 and 3 cleared is -1 minus 13, which is -14, so every
        // defaulted property was supplied.
        if (mask == -14) {
            return DoubaoChatWithAuthRequest(
                model = model as String,
                messages = messages ?: throw Util.missingProperty("messages", "messages", reader),
                maxTokens = maxTokens!!,
                token = token,
            )
        }

        // Looked up once and stored; concurrent first calls may each do the lookup, which only
        // repeats the same work.
        val constructor: Constructor<DoubaoChatWithAuthRequest> = this.constructorRef
            ?: DoubaoChatWithAuthRequest::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Example: a body with only model and messages leaves the mask at -2, so bits 2 and 3 make
        // maxTokens 8192 and token null.
        return constructor.newInstance(
            model,
            messages ?: throw Util.missingProperty("messages", "messages", reader),
            maxTokens,
            token,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: DoubaoChatWithAuthRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("messages")
        listOfMessagesAdapter.toJson(writer, value_.messages)
        writer.name("max_tokens")
        intAdapter.toJson(writer, value_.maxTokens)
        writer.name("token")
        // Token is written under its key even when it is null, and the token adapter decides how
        // that null is emitted.
        nullableStringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DoubaoChatWithAuthRequest)"
}
