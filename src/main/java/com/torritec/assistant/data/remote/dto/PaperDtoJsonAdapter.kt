/*
 * Converts between JSON objects and PaperDto, mapping snake_case keys such as total_score and
 * created_at to its properties. fromJson reads the object once and stores each recognised value in
 * a local, chosen by the key's index in options. Unknown keys are discarded. It then builds the
 * result with the normal constructor, or, when an optional key was absent, with a cached
 * reflective constructor that applies defaults by bitmask. toJson writes all eleven keys in a
 * fixed order, using the same per-type delegate adapters.
 */
package com.torritec.assistant.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * PaperDto 的 JsonAdapter，按 JSON 字段名读写 PaperDto，未知字段会被跳过。
 */
class PaperDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PaperDto>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this exact order. A new key must be appended here and given a matching
     * branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "title",
        "description",
        "questions",
        "total_score",
        "time_limit",
        "difficulty",
        "category",
        "tags",
        "created_at",
        "created_by"
    )

    /**
     * This single non-null String delegate serves id, title, difficulty, category, created_at and
     * created_by; the last argument only labels the property for Moshi.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    private val listOfQuestionDtoAdapter: JsonAdapter<List<QuestionDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, QuestionDto::class.java), emptySet(), "questions")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "totalScore")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "timeLimit")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")

    @Volatile
    private var constructorRef: Constructor<PaperDto>? = null

    override fun toString(): String = StringBuilder(30).append("GeneratedJsonAdapter(PaperDto)").toString()

    override fun fromJson(reader: JsonReader): PaperDto {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var questions: List<QuestionDto>? = null
        var totalScore: Int? = null
        var timeLimit: Int? = null
        var difficulty: String? = null
        var category: String? = null
        var tags: List<String>? = null
        var createdAt: String? = null
        var createdBy: String? = null
        // 记录出现过的可选字段（description、time_limit），未出现的使用构造函数默认值
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields the matching index in options, or -1 for a name not listed. If a
            // key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // Required keys reject an explicit JSON null at once through unexpectedNull; a key
                // that is absent is only detected after the loop.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    // Clears bit 2 (value 4), the parameter position of description. This happens
                    // even when the JSON value is null, so an explicit null is kept rather than
                    // replaced by the default.
                    mask0 = mask0 and 4.inv()
                }
                3 -> questions = listOfQuestionDtoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("questions", "questions", reader)
                4 -> totalScore = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("totalScore", "total_score", reader)
                5 -> {
                    timeLimit = nullableIntAdapter.fromJson(reader)
                    // Clears bit 5 (0x20), matching time_limit's parameter position 5; as with
                    // description, an explicit null still counts as present.
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> difficulty = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("difficulty", "difficulty", reader)
                7 -> category = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("category", "category", reader)
                8 -> tags = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tags", "tags", reader)
                9 -> createdAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
                10 -> createdBy = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("createdBy", "created_by", reader)
                -1 -> {
                    // 跳过未知字段
                    reader.skipName()
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Starting from -1 and clearing 4 and 0x20 gives -37, which means both optional keys were
        // present. For example, a body with description but no time_limit leaves mask0 at -5, so
        // control falls through to the reflective path.
        if (mask0 == -37) {
            // 所有可选字段都已出现，直接调用主构造函数
            return PaperDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                description = description,
                questions = questions ?: throw Util.missingProperty("questions", "questions", reader),
                totalScore = totalScore ?: throw Util.missingProperty("totalScore", "total_score", reader),
                timeLimit = timeLimit,
                difficulty = difficulty ?: throw Util.missingProperty("difficulty", "difficulty", reader),
                category = category ?: throw Util.missingProperty("category", "category", reader),
                tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
                createdBy = createdBy ?: throw Util.missingProperty("createdBy", "created_by", reader)
            )
        }

        // 通过带默认值掩码的合成构造函数创建实例
        val localConstructor: Constructor<PaperDto> = this.constructorRef
            ?: PaperDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // In that example bit 0x20 is still set, so the synthetic constructor ignores the passed
        // null timeLimit and uses the default. The trailing null fills the
        // DefaultConstructorMarker slot. Missing required fields still throw missingProperty here,
        // before the call.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            description,
            questions ?: throw Util.missingProperty("questions", "questions", reader),
            totalScore ?: throw Util.missingProperty("totalScore", "total_score", reader),
            timeLimit,
            difficulty ?: throw Util.missingProperty("difficulty", "difficulty", reader),
            category ?: throw Util.missingProperty("category", "category", reader),
            tags ?: throw Util.missingProperty("tags", "tags", reader),
            createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
            createdBy ?: throw Util.missingProperty("createdBy", "created_by", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PaperDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including description and time_limit when they are null; whether
        // those null entries reach the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("questions")
        listOfQuestionDtoAdapter.toJson(writer, value_.questions)
        writer.name("total_score")
        intAdapter.toJson(writer, value_.totalScore)
        writer.name("time_limit")
        nullableIntAdapter.toJson(writer, value_.timeLimit)
        writer.name("difficulty")
        stringAdapter.toJson(writer, value_.difficulty)
        writer.name("category")
        stringAdapter.toJson(writer, value_.category)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value_.tags)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("created_by")
        stringAdapter.toJson(writer, value_.createdBy)
        writer.endObject()
    }
}
