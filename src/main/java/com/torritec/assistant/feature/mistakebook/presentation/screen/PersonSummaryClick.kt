/*
 * Binds one summary to a click callback, giving a no-argument action that passes on that summary's
 * person id.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonSummary

internal class PersonSummaryClick(
    private val onPersonClick: (String) -> Unit,
    private val summary: PersonSummary,
) : () -> Unit {
    override fun invoke() {
        onPersonClick(summary.person.id)
    }
}
