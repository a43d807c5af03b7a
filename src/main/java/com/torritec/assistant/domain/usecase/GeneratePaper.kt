/*
 * Asks the AI repository to generate a paper for a topic, difficulty, question count and category,
 * then saves it through the paper repository before handing it back. The generated paper is
 * returned only when the save does not fail.
 */
package com.torritec.assistant.domain.usecase

import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.AiRepository
import com.torritec.assistant.domain.repository.PaperRepository

import javax.inject.Inject

class GeneratePaper @Inject constructor(
    private val aiRepository: AiRepository,
    private val paperRepository: PaperRepository
) {
    suspend operator fun invoke(
        topic: String,
        difficulty: Difficulty,
        questionCount: Int,
        category: String
    ): Result<Paper> {
        // Loading is treated as unexpected for this one-shot call and becomes an error, so callers
        // only ever see Success or Error.
        return when (val result = aiRepository.generatePaper(topic, difficulty, questionCount, category)) {
            is Result.Success -> {
                // Save paper to repository; a failed save is returned instead of the paper
                val saved = paperRepository.savePaper(result.data)
                if (saved is Result.Error) saved else result
            }
            is Result.Error -> result
            is Result.Loading -> Result.Error(IllegalStateException("Loading state not expected"))
        }
    }
}
