/*
 * Converts between JSON objects and UserDto. fromJson reads keys in any order into local variables
 * and marks in an int bitmask which of the five defaulted properties appeared. If all of them
 * appeared, it calls the primary constructor. Otherwise it calls Kotlin's defaults constructor,
 * found by reflection and cached in constructorRef. toJson writes all ten keys in a fixed order.
 * The delegate adapters are looked up once from the Moshi instance at construction and serve both
 * directions.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class UserDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserDto>() {
    /**
     * The key order fixes the indices selectName returns, so the when cases in fromJson must
     * follow this list: id is 0 and free_paper_count is 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "email",
        "avatar_url", "phone", "created_at", "updated_at", "is_vip", "vip_expire_at",
        "free_paper_count")

    /**
     * Shared by the five required properties; each caller turns a null result into an
     * unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Used for avatar_url, phone and vip_expire_at, where a JSON null is kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "avatarUrl")

    /**
     * A null read through this adapter or the Int one below is rejected in fromJson rather than
     * replaced by the property's default.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isVip")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "freePaperCount")

    @Volatile
    private var constructorRef: Constructor<UserDto>? = null

    /**
     * The capacity 29 is exactly the length of the text appended below.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("UserDto").append(')')
    }

    /**
     * A required key that is present but null fails at once with unexpectedNull; a required key
     * that is absent fails with missingProperty only after the whole object has been read.
     */
    override fun fromJson(reader: JsonReader): UserDto {
        // These starting values are overwritten when their key is read. If the key is absent, its
        // mask bit stays set and the defaults constructor applies the declared default.
        var isVip: Boolean? = false
        var freePaperCount: Int? = 0
        reader.beginObject()
        // Each bit stands for one constructor parameter. All bits start set, meaning use the
        // default, and a defaulted property clears its bit when its key is read.
        var mask0 = -1
        var id: String? = null
        var username: String? = null
        var email: String? = null
        var avatarUrl: String? = null
        var phone: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var vipExpireAt: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> username = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("username", "username", reader)
                2 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                3 -> {
                    // An explicit JSON null still clears the bit, so the property gets that null
                    // rather than its default.
                    avatarUrl = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 3).inv()
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 4).inv()
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> createdAt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("createdAt", "created_at", reader)
                6 -> updatedAt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("updatedAt", "updated_at", reader)
                7 -> {
                    isVip = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isVip", "is_vip", reader)
                    // $mask = $mask and (1 shl 7).inv()
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    vipExpireAt = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 8).inv()
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    freePaperCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("freePaperCount", "free_paper_count", reader)
                    // $mask = $mask and (1 shl 9).inv()
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed. skipName consumes the key and skipValue the whole
                    // value, nested objects or arrays included, so the loop stays aligned on the
                    // next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constant is -1 with bits 3, 4, 7, 8 and 9 cleared, which happens only when every
        // defaulted key was read. Example: input without free_paper_count leaves bit 9 set, so
        // mask0 is 0xfffffe67, the else branch runs, and freePaperCount becomes 10.
        if (mask0 == 0xfffffc67.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return UserDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                username = username ?: throw Util.missingProperty("username", "username", reader),
                email = email ?: throw Util.missingProperty("email", "email", reader),
                avatarUrl = avatarUrl,
                phone = phone,
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at",
                        reader),
                updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at",
                        reader),
                isVip = isVip!!,
                vipExpireAt = vipExpireAt,
                freePaperCount = freePaperCount!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (lazily cached)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<UserDto> = this.constructorRef ?:
                    UserDto::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Boolean::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the primary constructor's order, then the mask and a null marker.
            // For each defaulted parameter whose bit is still set, the constructor ignores the
            // passed value and uses the declared default.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                username ?: throw Util.missingProperty("username", "username", reader),
                email ?: throw Util.missingProperty("email", "email", reader),
                avatarUrl,
                phone,
                createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
                updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
                isVip,
                vipExpireAt,
                freePaperCount,
                mask0,
                null
            )
        }
    }

    /**
     * Keys are written in the same order as options. Null optional properties are written as JSON
     * null, and whether their key then appears depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: UserDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("avatar_url")
        nullableStringAdapter.toJson(writer, value.avatarUrl)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value.phone)
        writer.name("created_at")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("is_vip")
        booleanAdapter.toJson(writer, value.isVip)
        writer.name("vip_expire_at")
        nullableStringAdapter.toJson(writer, value.vipExpireAt)
        writer.name("free_paper_count")
        intAdapter.toJson(writer, value.freePaperCount)
        writer.endObject()
    }
}
