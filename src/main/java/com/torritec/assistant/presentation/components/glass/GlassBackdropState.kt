/*
 * Holds a backdrop's size and origin as observable Compose state, and both start at zero until
 * something writes measured values.
 */
package com.torritec.assistant.presentation.components.glass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

class GlassBackdropState {
    var size by mutableStateOf(Size.Zero)
    var origin by mutableStateOf(Offset.Zero)
}
