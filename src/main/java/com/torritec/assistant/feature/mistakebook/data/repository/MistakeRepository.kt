package com.torritec.assistant.feature.mistakebook.data.repository

import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.PersonEntity
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import org.json.JSONArray

private fun Person.toEntity(): PersonEntity = PersonEntity(
    id = id,
    name = name,
    grade = grade,
    createdAt = createdAt
)

private fun PersonEntity.toDomain(): Person = Person(
    id = id,
    name = name,
    grade = grade,
    createdAt = createdAt
)

private fun Mistake.toEntity(): MistakeEntity = MistakeEntity(
    id = id,
    personId = personId,
    subject = subject,
    grade = grade,
    knowledge = knowledge,
    reason = reason,
    originImagesJson = images.toJson { it.originPath },
    cleanImagesJson = images.toJson { it.cleanPath },
    stemText = stemText,
    wrongAnswer = wrongAnswer,
    rightAnswer = rightAnswer,
    answerSource = answerSource,
    analysis = analysis,
    analysisSource = analysisSource,
    note = note,
    labelIdsJson = labelIds.toJson(),
    status = status,
    createdAt = createdAt,
    lastReviewAt = lastReviewAt,
    reviewCount = reviewCount
)

private fun MistakeEntity.toDomain(): Mistake {
    // The clean list decides how many images come back. With 3 clean and 2 origin paths, the third
    // image uses its clean path as its origin, and extra origin paths are ignored.
    val originImages = originImagesJson.toStringList()
    val cleanImages = cleanImagesJson.toStringList()
    return Mistake(
        id = id,
        personId = personId,
        subject = subject,
        grade = grade,
        knowledge = knowledge,
        reason = reason,
        // A missing origin path falls back to the clean path at the same index.
        images = cleanImages.mapIndexed { index, cleanPath ->
            MistakeImage(
                originPath = originImages.getOrElse(index) { cleanPath },
                cleanPath = cleanPath
            )
        },
        stemText = stemText,
        wrongAnswer = wrongAnswer,
        rightAnswer = rightAnswer,
        answerSource = answerSource,
        analysis = analysis,
        analysisSource = analysisSource,
        note = note,
        labelIds = labelIdsJson.toStringList(),
        status = status,
        createdAt = createdAt,
        lastReviewAt = lastReviewAt,
        reviewCount = reviewCount
    )
}

private fun List<MistakeImage>.toJson(selector: (MistakeImage) -> String): String =
    JSONArray(map(selector)).toString()

private fun List<String>.toJson(): String = JSONArray(this).toString()

/**
 * Text that is not a JSON array yields an empty list instead of throwing. Non-string elements are
 * converted to strings by optString.
 */
private fun String.toStringList(): List<String> = try {
    val array = JSONArray(this)
    List(array.length()) { index -> array.optString(index) }
} catch (e: Exception) {
    emptyList()
}
