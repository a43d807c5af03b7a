/*
 * Adapts the injected QuestionDao to the domain QuestionRepository, converting entities to
 * Question models on reads and Question models to entities on writes.
 */
package com.torritec.assistant.data.repository

import com.torritec.assistant.data.local.dao.QuestionDao
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.data.local.entity.toEntity
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.repository.QuestionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class QuestionRepositoryImpl @Inject constructor(
    private val questionDao: QuestionDao
) : QuestionRepository {

    override fun getQuestions(): Flow<List<Question>> {
        // Each list the DAO emits is converted element by element, so the returned Flow emits
        // again whenever the DAO's Flow does.
        return questionDao.getAllQuestions().map { entities ->
            entities.map { it.toDomainModel() }
        }
    }

    override fun getQuestionById(id: String): Flow<Question?> {
        // When no row matches, the DAO's null passes through the safe call unchanged.
        return questionDao.getQuestionById(id).map { entity ->
            entity?.toDomainModel()
        }
    }

    override suspend fun saveQuestion(question: Question) {
        questionDao.insertQuestion(question.toEntity("", ""))
    }

    override suspend fun deleteQuestion(question: Question) {
        questionDao.deleteQuestion(question.toEntity("", ""))
    }
}
