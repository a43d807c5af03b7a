/*
 * Clears the shared last point, so the next drag draws no segment from it.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

private class ClearPreviousHandler(
    private val previous: Ref.ObjectRef<Offset?>
) : () -> Unit {
    override fun invoke() {
        previous.element = null
    }
}
