/*
 * Carries an evaluated answer's correctness, score, feedback and expected answer.
 */
package com.torritec.assistant.domain.usecase

data class AnswerResult(
    val isCorrect: Boolean,
    val score: Int,
    val feedback: String,
    val correctAnswer: String
)
