package com.torritec.assistant.presentation.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton

/**
 * Forced update: back press and outside taps are ignored and there is no "later", so the only
 * action opens the download URL.
 */
@Composable
fun ForceUpdateDialog(title: String, updateLog: String, downloadUrl: String) {
    GlassDialog(dismissOnBackPress = false, dismissOnClickOutside = false) {
        UpdateDialogBody(title, updateLog)
        UpdateButton(downloadUrl, Modifier.fillMaxWidth().padding(top = 20.dp))
    }
}

/** Optional update: "稍后再说", back press and outside taps all call [onLater]. */
@Composable
fun OptionalUpdateDialog(title: String, updateLog: String, downloadUrl: String, onLater: () -> Unit) {
    GlassDialog(onDismissRequest = onLater) {
        UpdateDialogBody(title, updateLog)
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            GlassSecondaryButton(text = "稍后再说", onClick = onLater, modifier = Modifier.weight(1f))
            UpdateButton(downloadUrl, Modifier.weight(1f))
        }
    }
}

@Composable
private fun UpdateDialogBody(title: String, updateLog: String) {
    GlassDialogTitle(title)
    Text(
        text = updateLog,
        modifier = Modifier.padding(top = 10.dp).heightIn(max = 240.dp).verticalScroll(rememberScrollState()),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Opens the download URL in the browser. */
@Composable
private fun UpdateButton(downloadUrl: String, modifier: Modifier) {
    val context = LocalContext.current
    GlassPrimaryButton(
        text = "立即更新",
        onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) },
        modifier = modifier,
    )
}
