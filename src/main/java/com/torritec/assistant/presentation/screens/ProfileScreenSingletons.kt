/*
 * Holds the add-circle icon composable as one object property, so every screen that uses it shares
 * a single lambda instance and no call site allocates a new one.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ProfileScreenSingletons {

    /**
     * Screen readers announce the contentDescription for this 20 dp icon.
     */
    internal val addCountIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Default.AddCircle, contentDescription = "增加次数", modifier = Modifier.size(20.dp))
    }
}
