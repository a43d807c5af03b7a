/*
 * Pairs a person with their total and pending mistake counts.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Person

data class PersonSummary(
    val person: Person,
    val totalCount: Int,
    val pendingCount: Int
)
