/*
 * A zero-argument callback that keeps the Context and view model it was built with and hands that
 * Context to the view model's print on every call.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.app.Activity
import android.content.Context

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakePaperViewModel

internal class MistakePrintAction(
    private val context: Context,
    private val viewModel: MistakePaperViewModel,
) : () -> Unit {
    override fun invoke() {
        // Printing needs an Activity; other contexts are ignored.
        (context as? Activity)?.let(viewModel::print)
    }
}
