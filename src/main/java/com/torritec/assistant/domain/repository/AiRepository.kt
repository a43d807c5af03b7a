/*
 * Declares suspend operations that build papers or questions for a topic, difficulty and category,
 * and that explain or grade a given question; every call wraps its outcome in the domain Result
 * type.
 */
package com.torritec.assistant.domain.repository

import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.Result

/**
 * AI 服务仓库接口
 */
interface AiRepository {
    suspend fun generatePaper(
        topic: String,
        difficulty: Difficulty,
        questionCount: Int,
        category: String
    ): Result<Paper>

    /**
     * Takes the same inputs as generatePaper, plus the study material text in materialContent.
     */
    suspend fun generatePaperWithMaterial(
        topic: String,
        difficulty: Difficulty,
        questionCount: Int,
        category: String,
        materialContent: String  // 学习材料内容
    ): Result<Paper>

    suspend fun generateQuestion(
        topic: String,
        difficulty: Difficulty,
        category: String
    ): Result<Question>

    suspend fun generateQuestionsByType(
        topic: String,
        difficulty: Difficulty,
        category: String,
        type: String,
        count: Int
    ): Result<List<Question>>

    suspend fun explainQuestion(question: Question): Result<String>

    /**
     * Yields an Evaluation holding correctness, a score, feedback and the correct answer.
     */
    suspend fun evaluateAnswer(
        question: Question,
        userAnswer: String
    ): Result<Evaluation>
}
