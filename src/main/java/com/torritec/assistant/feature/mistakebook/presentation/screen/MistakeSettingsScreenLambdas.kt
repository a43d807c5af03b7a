/*
 * Holds one shared composable lambda that draws an 18dp edit icon with a content description.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object MistakeSettingsScreenLambdas {
    /**
     * This icon sets a content description, so accessibility services announce it. Its tint
     * follows the current content color.
     */
    internal val editPersonIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.Edit, "\u7F16\u8F91\u4EBA\u5458", Modifier.size(18.dp))
        }
}
