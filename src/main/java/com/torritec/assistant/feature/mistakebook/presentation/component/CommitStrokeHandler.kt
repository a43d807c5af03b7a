/*
 * Ends a stroke: clears the shared last point, then passes the working bitmap to commitSnapshot
 * with keepSameReference set to false.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

private class CommitStrokeHandler(
    private val previous: Ref.ObjectRef<Offset?>,
    private val working: Ref.ObjectRef<Bitmap?>,
    private val onCommit: (Bitmap, Bitmap?) -> Unit
) : () -> Unit {
    override fun invoke() {
        previous.element = null
        // If no press stored a working bitmap, nothing is committed.
        working.element?.let { snapshot ->
            commitSnapshot(snapshot, keepSameReference = false, onCommit)
        }
    }
}
