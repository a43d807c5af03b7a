/*
 * Pairs a question with the user's answer text for SubmitAnswer to evaluate.
 */
package com.torritec.assistant.domain.usecase

import com.torritec.assistant.domain.model.Question

data class AnswerSubmission(
    val question: Question,
    val userAnswer: String
)
