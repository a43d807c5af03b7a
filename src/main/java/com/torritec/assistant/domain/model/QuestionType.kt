/*
 * Lists the formats a question can take.
 */
package com.torritec.assistant.domain.model

enum class QuestionType {
    SINGLE_CHOICE,
    TRUE_FALSE,
    MULTIPLE_CHOICE,
    FILL_BLANK
}
