/*
 * Returns decodeForEditing's bitmap for the path, or null, unchanged.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap

fun loadEditingBitmap(
    imagePath: String,
): Bitmap? {
    return decodeForEditing(imagePath)
}
