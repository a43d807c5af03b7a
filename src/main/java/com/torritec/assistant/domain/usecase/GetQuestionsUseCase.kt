/*
 * Passes the question repository's Flow of question lists straight through, so collectors get
 * exactly what the repository emits.
 */
package com.torritec.assistant.domain.usecase

import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.repository.QuestionRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class GetQuestionsUseCase @Inject constructor(
    private val repository: QuestionRepository
) {
    operator fun invoke(): Flow<List<Question>> {
        return repository.getQuestions()
    }
}
