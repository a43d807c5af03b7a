package com.torritec.assistant.feature.mistakebook.data.repository

import com.torritec.assistant.feature.mistakebook.data.local.dao.MistakeDao
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeLabelEntity
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeLabel
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.service.MistakeImageStore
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

    suspend fun savePerson(person: Person) {
        val entity = person.toEntity()
        // Tries an update first and inserts only when no existing row matched the entity.
        val updated = dao.updatePerson(entity)
        if (updated == 0) dao.insertPerson(entity)
    }

    suspend fun deletePerson(personId: String) {
        // Image references are read before the rows are deleted, because they cannot be looked up
        // afterwards. Files are removed only after the database delete returns, so a failed delete
        // leaves them on disk.
        val images = dao.getMistakes(personId).flatMap { it.toDomain().images }
        dao.deletePerson(personId)
        imageStore.deleteImages(images)
    }

    suspend fun saveMistake(mistake: Mistake) {
        dao.saveMistake(mistake.toEntity())
    }

    suspend fun saveMistakes(mistakes: List<Mistake>) {
        dao.saveMistakes(mistakes.map { it.toEntity() })
    }

    suspend fun deleteMistakes(mistakeIds: List<String>) {
        // Blank and duplicate ids are dropped. An empty result returns without touching the
        // database or image store.
        val ids = mistakeIds.filter { it.isNotBlank() }.distinct()
        if (ids.isEmpty()) return
        // Images are gathered from the stored mistakes before their rows are deleted.
        val mistakes = getAllMistakes().filter { it.id in ids }
        val images = mistakes.flatMap { it.images }
        dao.deleteMistakes(ids)
        imageStore.deleteImages(images)
    }

    suspend fun updateStatus(mistakeIds: List<String>, status: Int) {
        val ids = mistakeIds.filter { it.isNotBlank() }.distinct()
        if (ids.isNotEmpty()) dao.updateStatus(ids, status)
    }

    suspend fun markReviewed(mistakeId: String, status: Int) {
        // The review time is stored in epoch milliseconds.
        dao.markReviewed(mistakeId, status, System.currentTimeMillis())
    }

    suspend fun saveLabel(label: MistakeLabel) {
        dao.saveLabel(MistakeLabelEntity(label.id, label.name, label.color))
    }

    suspend fun deleteLabel(labelId: String) {
        // The label id is removed from every mistake before the label row is deleted, each mistake
        // saved separately.
        val mistakes = getAllMistakes().filter { labelId in it.labelIds }
        for (mistake in mistakes) {
            saveMistake(mistake.copy(labelIds = mistake.labelIds.filterNot { it == labelId }))
        }
        dao.deleteLabel(labelId)
    }
}
