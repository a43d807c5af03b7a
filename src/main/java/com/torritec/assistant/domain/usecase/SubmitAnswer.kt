/*
 * Sends a submitted answer and its question to the AI repository for evaluation and repackages the
 * outcome as an AnswerResult.
 */
package com.torritec.assistant.domain.usecase

import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.AiRepository

import javax.inject.Inject

class SubmitAnswer @Inject constructor(
    private val aiRepository: AiRepository
) {
    suspend operator fun invoke(submission: AnswerSubmission): Result<AnswerResult> {
        // The four evaluation fields are copied into this use case's own result type. Errors pass
        // through unchanged, and Loading becomes an IllegalStateException error.
        return when (val result = aiRepository.evaluateAnswer(submission.question, submission.userAnswer)) {
            is Result.Success -> Result.Success(
                AnswerResult(
                    isCorrect = result.data.isCorrect,
                    score = result.data.score,
                    feedback = result.data.feedback,
                    correctAnswer = result.data.correctAnswer
                )
            )
            is Result.Error -> result
            is Result.Loading -> Result.Error(IllegalStateException("Loading state not expected"))
        }
    }
}
