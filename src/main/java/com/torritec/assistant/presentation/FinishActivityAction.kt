/*
 * Callback that finishes the given MainActivity when invoked.
 */
package com.torritec.assistant.presentation

internal class FinishActivityAction(
    private val activity: MainActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.finish()
    }
}
