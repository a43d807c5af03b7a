/*
 * A single shared callback that does nothing when invoked.
 */
package com.torritec.assistant.presentation

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
