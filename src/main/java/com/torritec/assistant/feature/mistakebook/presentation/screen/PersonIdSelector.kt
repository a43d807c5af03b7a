/*
 * Extracts the person id from a summary, returned as Any to fit key selectors.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.PersonSummary

internal object PersonIdSelector : (PersonSummary) -> Any {
    override fun invoke(it: PersonSummary): Any = it.person.id
}
