/*
 * Converts each stored entity type to its domain model and back by turning rich values into
 * storable primitives. LocalDateTime fields become epoch milliseconds in the device's default
 * zone, lists become delimited strings, enums become their names, and a history's wrong answers
 * become JSON through one shared Moshi adapter. Reading reverses each step, but enum parsing
 * differs: question type and trigger mode fall back to a default, while difficulty throws on an
 * unknown name. A paper row does not hold its questions, so the caller passes the loaded questions
 * in and passes the id list out when saving.
 */
package com.torritec.assistant.data.local.entity

import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionAnswer
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.domain.model.TriggerMode
import com.torritec.assistant.domain.model.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

// Moshi instance for JSON serialization
private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
/**
 * A parameterized List<QuestionAnswer> type is needed because a plain List class has no element
 * type at runtime, and Moshi could not build the element adapter without it.
 */
private val questionAnswerListType = Types.newParameterizedType(
    List::class.java,
    QuestionAnswer::class.java
)
/**
 * Built once when the file loads and shared by both history mappers, so writing and parsing always
 * use the same JSON shape.
 */
private val questionAnswerAdapter: JsonAdapter<List<QuestionAnswer>> = moshi.adapter(questionAnswerListType)

/**
 * Convert UserEntity to domain model User
 */
fun UserEntity.toDomainModel(): User {
    // Epoch millis are read in ZoneId.systemDefault(), so the same stored value shows a different
    // wall-clock time if the device zone changes. Writing uses the same zone, so a round trip in
    // one zone gives back the same time.
    return User(
        id = id,
        username = username,
        email = email,
        avatarUrl = avatarUrl,
        phone = phone,
        createdAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(createdAt), ZoneId.systemDefault()),
        updatedAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(updatedAt), ZoneId.systemDefault()),
        isVip = isVip,
        vipExpireAt = vipExpireAt?.let { 
            // A null expiry stays null and is not read as epoch zero.
            LocalDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneId.systemDefault()) 
        },
        freePaperCount = freePaperCount
    )
}

/**
 * Convert domain model User to UserEntity
 */
fun User.toEntity(): UserEntity {
    // atZone moves a time that falls in a daylight-saving gap forward and picks the earlier offset
    // in an overlap, so such times can shift when stored.
    return UserEntity(
        id = id,
        username = username,
        email = email,
        avatarUrl = avatarUrl,
        phone = phone,
        createdAt = createdAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
        updatedAt = updatedAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
        isVip = isVip,
        vipExpireAt = vipExpireAt?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli(),
        freePaperCount = freePaperCount
    )
}

/**
 * Convert PaperEntity to domain model Paper with questions
 */
fun PaperEntity.toDomainModel(questions: List<Question>): Paper {
    // Splitting tags drops empty pieces, so an empty string gives an empty list, not [""].
    // Difficulty.valueOf throws IllegalArgumentException for any name that is not a constant.
    return Paper(
        id = id,
        title = title,
        description = description,
        questions = questions,
        totalScore = totalScore,
        timeLimit = timeLimit,
        difficulty = Difficulty.valueOf(difficulty),
        category = category,
        tags = tags.split(",").filter { it.isNotEmpty() },
        createdAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(createdAt), ZoneId.systemDefault()),
        createdBy = createdBy
    )
}

/**
 * Convert domain model Paper to PaperEntity
 */
fun Paper.toEntity(questionIds: List<String>): PaperEntity {
    // Ids and tags are joined with commas, so a tag that contains a comma reads back as two tags.
    return PaperEntity(
        id = id,
        title = title,
        description = description,
        questionIds = questionIds.joinToString(","),
        totalScore = totalScore,
        timeLimit = timeLimit,
        difficulty = difficulty.name,
        category = category,
        tags = tags.joinToString(","),
        createdAt = createdAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
        createdBy = createdBy
    )
}

/**
 * Convert QuestionEntity to domain model Question
 */
fun QuestionEntity.toDomainModel(): Question {
    return Question(
        id = id,
        title = title,
        content = content,
        type = try {
            // An unknown or blank stored name falls back to SINGLE_CHOICE, so one bad row does not
            // stop the question from loading.
            QuestionType.valueOf(questionType)
        } catch (e: Exception) {
            // Options are split on "|||" and empty pieces are dropped, so "A|||B" gives [A, B], ""
            // gives [] and null stays null.
            QuestionType.SINGLE_CHOICE
        },
        options = options?.split("|||")?.filter { it.isNotEmpty() },
        correctAnswer = correctAnswer,
        explanation = explanation,
        difficulty = Difficulty.valueOf(difficulty),
        category = category,
        tags = tags.split(",").filter { it.isNotEmpty() },
        score = score
    )
}

/**
 * Convert domain model Question to QuestionEntity
 */
fun Question.toEntity(paperId: String, questionType: String): QuestionEntity {
    // questionType is taken as a raw string from the caller and is not derived from this
    // question's type. paperId links the row to its paper.
    return QuestionEntity(
        id = id,
        paperId = paperId,
        title = title,
        content = content,
        options = options?.joinToString("|||"),
        correctAnswer = correctAnswer,
        explanation = explanation,
        difficulty = difficulty.name,
        category = category,
        tags = tags.joinToString(","),
        score = score,
        questionType = questionType
    )
}

/**
 * Convert PaperHistoryEntity to domain model PaperHistory
 */
fun PaperHistoryEntity.toDomainModel(): PaperHistory {
    // Malformed JSON and a null parse result both become an empty list, so a corrupt history row
    // still loads.
    val wrongQuestions = try {
        questionAnswerAdapter.fromJson(wrongQuestionsJson) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
    return PaperHistory(
        id = id,
        paperId = paperId,
        paperTitle = paperTitle,
        totalScore = totalScore,
        userScore = userScore,
        timeUsed = timeUsed,
        wrongQuestions = wrongQuestions,
        completedAt = LocalDateTime.ofInstant(Instant.ofEpochMilli(completedAt), ZoneId.systemDefault())
    )
}

/**
 * Convert domain model PaperHistory to PaperHistoryEntity
 */
fun PaperHistory.toEntity(): PaperHistoryEntity {
    // If serialization throws, "[]" is stored, which the reader above parses back to an empty
    // list.
    val wrongQuestionsJson = try {
        questionAnswerAdapter.toJson(wrongQuestions)
    } catch (e: Exception) {
        "[]"
    }
    return PaperHistoryEntity(
        id = id,
        paperId = paperId,
        paperTitle = paperTitle,
        totalScore = totalScore,
        userScore = userScore,
        timeUsed = timeUsed,
        wrongQuestionsJson = wrongQuestionsJson,
        completedAt = completedAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    )
}

/**
 * Convert LocationAlarmEntity to domain model LocationAlarm
 */
fun LocationAlarmEntity.toDomainModel(): LocationAlarm {
    // daysOfWeek keeps only entries that parse as integers, so "1,3,x," gives [1, 3].
    return LocationAlarm(
        id = id,
        title = title,
        latitude = latitude,
        longitude = longitude,
        address = address,
        radiusMeters = radiusMeters,
        startTimeHour = startTimeHour,
        startTimeMinute = startTimeMinute,
        endTimeHour = endTimeHour,
        endTimeMinute = endTimeMinute,
        daysOfWeek = daysOfWeek.split(",").filter { it.isNotEmpty() }.mapNotNull { it.toIntOrNull() },
        triggerMode = try {
            // An unknown stored trigger mode falls back to WEEKLY.
            TriggerMode.valueOf(triggerMode)
        } catch (e: Exception) {
            TriggerMode.WEEKLY
        },
        isEnabled = isEnabled,
        isTriggered = isTriggered,
        lastTriggeredAt = lastTriggeredAt,
        createdAt = createdAt
    )
}

/**
 * Convert domain model LocationAlarm to LocationAlarmEntity
 */
fun LocationAlarm.toEntity(): LocationAlarmEntity {
    // lastTriggeredAt and createdAt are copied as they are, with no time zone conversion, because
    // both models hold the same type.
    return LocationAlarmEntity(
        id = id,
        title = title,
        latitude = latitude,
        longitude = longitude,
        address = address,
        radiusMeters = radiusMeters,
        startTimeHour = startTimeHour,
        startTimeMinute = startTimeMinute,
        endTimeHour = endTimeHour,
        endTimeMinute = endTimeMinute,
        daysOfWeek = daysOfWeek.joinToString(","),
        triggerMode = triggerMode.name,
        isEnabled = isEnabled,
        isTriggered = isTriggered,
        lastTriggeredAt = lastTriggeredAt,
        createdAt = createdAt
    )
}
