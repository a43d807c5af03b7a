/*
 * Persists people, mistakes and labels through MistakeDao, mapping database entities to domain
 * models on every read and back to entities on every write. Reads come either as Flows that re-map
 * each emitted list or as one-shot suspend calls. Deleting people or mistakes first collects the
 * affected images, then removes the rows, and only then hands the images to MistakeImageStore. A
 * mistake's images are stored as two parallel JSON string arrays, one of clean paths and one of
 * origin paths, and its label ids as a third array.
 */
package com.torritec.assistant.feature.mistakebook.data.repository

import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeLabelEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.PersonEntity
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeLabel
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore
import org.json.JSONArray
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class MistakeRepository @Inject constructor(
    private val dao: MistakeDao,
    private val imageStore: MistakeImageStore
) {
    fun observePeople(): Flow<List<Person>> = dao.observePeople().map { list -> list.map { it.toDomain() } }
    fun observeAllMistakes(): Flow<List<Mistake>> = dao.observeAllMistakes().map { list -> list.map { it.toDomain() } }
    fun observeMistakes(personId: String): Flow<List<Mistake>> = dao.observeMistakes(personId).map { list -> list.map { it.toDomain() } }
    fun observeLabels(): Flow<List<MistakeLabel>> = dao.observeLabels().map { list -> list.map { MistakeLabel(it.id, it.name, it.color) } }

    suspend fun getPerson(personId: String): Person? = dao.getPerson(personId)?.toDomain()
    suspend fun getMistake(mistakeId: String): Mistake? = dao.getMistake(mistakeId)?.toDomain()
    suspend fun getMistakes(personId: String): List<Mistake> = dao.getMistakes(personId).map { it.toDomain() }
    suspend fun getAllMistakes(): List<Mistake> = dao.getAllMistakes().map { it.toDomain() }

    /**
     * Works as an upsert: the return of updatePerson is taken as the number of rows changed, and
     * only when it is zero is the row inserted, so a new id costs two calls and an existing one
     * costs one.
     */
    suspend fun savePerson(person: Person) {
        val entity = person.toEntity()
        val updated = dao.updatePerson(entity)
        if (updated == 0) dao.insertPerson(entity)
    }

    /**
     * The mistakes are read before the person row is deleted so their image paths can still be
     * collected; those mistakes are then deleted by id, and their images are removed last.
     */
    suspend fun deletePerson(personId: String) {
        val mistakes = dao.getMistakes(personId)
        val images = mistakes.flatMap { it.toDomain().images }
        dao.deletePerson(personId)
        dao.deleteMistakes(mistakes.map { it.id })
        imageStore.deleteImages(images)
    }

    suspend fun saveMistake(mistake: Mistake) {
        dao.saveMistake(mistake.toEntity())
    }

    suspend fun saveMistakes(mistakes: List<Mistake>) {
        dao.saveMistakes(mistakes.map { it.toEntity() })
    }

    /**
     * Blank and duplicate ids are dropped, and an empty result returns before any database call.
     * The images are found by loading every mistake in the table and keeping those whose id is in
     * ids.
     */
    suspend fun deleteMistakes(mistakeIds: List<String>) {
        val ids = mistakeIds.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty()) return
        val mistakes = getAllMistakes().filter { it.id in ids }
        val images = mistakes.flatMap { it.images }
        dao.deleteMistakes(ids)
        imageStore.deleteImages(images)
    }

    /**
     * Uses the same id cleanup as deleteMistakes; an empty list makes no database call.
     */
    suspend fun updateStatus(mistakeIds: List<String>, status: Int) {
        val ids = mistakeIds.filter { it.isNotBlank() }.distinct()
        if (ids.isNotEmpty()) dao.updateStatus(ids, status)
    }

    /**
     * The review time is read from the wall clock here rather than passed in by the caller.
     */
    suspend fun markReviewed(mistakeId: String, status: Int) {
        dao.markReviewed(mistakeId, status, System.currentTimeMillis())
    }

    suspend fun saveLabel(label: MistakeLabel) {
        dao.saveLabel(MistakeLabelEntity(label.id, label.name, label.color))
    }

    /**
     * Each mistake carrying the label is saved again without that id before the label row is
     * deleted, so once all the saves finish, no stored mistake refers to the removed label.
     */
    suspend fun deleteLabel(labelId: String) {
        val mistakes = getAllMistakes().filter { labelId in it.labelIds }
        for (mistake in mistakes) {
            saveMistake(mistake.copy(labelIds = mistake.labelIds.filterNot { it == labelId }))
        }
        dao.deleteLabel(labelId)
    }
}

internal fun Person.toEntity(): PersonEntity = PersonEntity(
    id = id,
    name = name,
    grade = grade,
    createdAt = createdAt
)

internal fun PersonEntity.toDomain(): Person = Person(
    id = id,
    name = name,
    grade = grade,
    createdAt = createdAt
)

internal fun Mistake.toEntity(): MistakeEntity = MistakeEntity(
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

/**
 * The clean paths set the image count: clean [x, y] with origin [o] gives images (o, x) and (y,
 * y), and any origin entries beyond the length of the clean list are dropped.
 */
internal fun MistakeEntity.toDomain(): Mistake {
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
 * Malformed or non-array text yields an empty list instead of an exception, so a damaged column
 * reads as no images or no labels; unlike mistakeFromJson, this keeps blank entries.
 */
private fun String.toStringList(): List<String> = try {
    val array = JSONArray(this)
    List(array.length()) { index -> array.optString(index) }
} catch (e: Exception) {
    emptyList()
}
