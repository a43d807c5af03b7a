package com.torritec.assistant.presentation.components.glass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Dialog on a glass surface; [onDismiss] names the same callback as [onDismissRequest]. The
 * content is laid out in a column.
 */
@Composable
fun GlassDialog(
    onDismissRequest: () -> Unit = {},
    onDismiss: () -> Unit = onDismissRequest,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = dismissOnBackPress, dismissOnClickOutside = dismissOnClickOutside),
    ) {
        GlassDialogSurface(shape = RoundedCornerShape(28.dp), dark = isGlassDark(), content = content)
    }
}

@Composable
fun GlassDialogTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
}

/**
 * The dialog's button row: a secondary button when both its text and callback are given, then
 * the confirm button, red when destructive and showing a spinner while [isLoading]. Each slot has
 * the names its callers use: confirmText/primaryText/confirmLabel, onConfirm/onPrimaryClick/
 * confirm, dismissText/secondaryText/dismissLabel, onDismiss/onSecondaryClick/dismiss and
 * isDestructive/destructive/dangerConfirm.
 */
@Composable
fun GlassDialogActions(
    confirmText: String = "确定",
    onConfirm: () -> Unit = {},
    dismissText: String? = null,
    onDismiss: (() -> Unit)? = null,
    confirmEnabled: Boolean = true,
    isLoading: Boolean = false,
    isDestructive: Boolean = false,
    destructive: Boolean = isDestructive,
    dangerConfirm: Boolean = destructive,
    primaryText: String = confirmText,
    onPrimaryClick: () -> Unit = onConfirm,
    secondaryText: String? = dismissText,
    onSecondaryClick: (() -> Unit)? = onDismiss,
    confirmLabel: String = primaryText,
    confirm: () -> Unit = onPrimaryClick,
    dismissLabel: String? = secondaryText,
    dismiss: (() -> Unit)? = onSecondaryClick,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (dismissLabel != null && dismiss != null) {
            GlassSecondaryButton(text = dismissLabel, onClick = dismiss, modifier = Modifier.weight(1f))
        }
        GlassFilledButton(
            onClick = confirm,
            modifier = Modifier.weight(1f),
            enabled = confirmEnabled && !isLoading,
            color = if (dangerConfirm) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        ) {
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = LocalContentColor.current)
            } else {
                Text(confirmLabel, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}
