/*
 * Shows a consent dialog that can be left only through its decline or agree buttons, with two rows
 * that each open a secondary dialog for an external document. The main composable keeps two local
 * boolean flags. Tapping a row sets its flag, which composes an AgreementContentDialog, and that
 * dialog's dismissal clears the flag again. The secondary dialog shows no document text: it only
 * offers to open its URL in another app through an ACTION_VIEW intent. The agree and decline
 * choices go straight to the caller's callbacks, and nothing here records them.
 */
package com.torritec.assistant.presentation.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.presentation.components.glass.GlassBrandMark
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import com.torritec.assistant.presentation.components.glass.GlassListRow
import com.torritec.assistant.presentation.components.glass.GlassPrimaryButton
import com.torritec.assistant.presentation.components.glass.GlassSecondaryButton

@Composable
fun AgreementDialog(
    agreementUrl: String,
    privacyUrl: String,
    onAgree: () -> Unit,
    onDismiss: () -> Unit
) {
    // Held with remember, so the flags survive recomposition but reset to false whenever this
    // composable leaves composition.
    var showAgreement by remember { mutableStateOf(false) }
    var showPrivacy by remember { mutableStateOf(false) }

    // Back press and outside taps are turned off and the dismiss request does nothing, so the
    // dialog can end only through onDismiss or onAgree. It never hides itself, so the caller must
    // stop composing it after either callback.
    GlassDialog(
        onDismissRequest = {
            // Intentionally empty: the dialog only closes through its buttons.
        },
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GlassBrandMark(size = 56.dp)
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "欢迎使用",
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "通勤小工具",
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(14.dp))
            Text(
                text = "在使用本应用前，请您仔细阅读并同意以下协议：",
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The row only sets a flag. The URL is opened later, and only when the user presses the
        // button inside the content dialog.
        GlassListRow(
            title = "用户协议",
            subtitle = "查看完整的服务条款",
            icon = Icons.Default.OpenInNew,
            onClick = { showAgreement = true }
        )

        Spacer(modifier = Modifier.height(10.dp))

        GlassListRow(
            title = "隐私政策",
            subtitle = "了解我们如何保护你的信息",
            icon = Icons.Default.Lock,
            onClick = { showPrivacy = true }
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Both buttons get weight 1f, so they split the row width evenly after the 10dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // Declining only calls onDismiss; any follow-up action is up to the caller.
                GlassSecondaryButton(
                    text = "不同意",
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            Box(modifier = Modifier.weight(1f)) {
                GlassPrimaryButton(
                    text = "同意并继续",
                    onClick = onAgree,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }

    // Show agreement content dialog
    if (showAgreement) {
        // This is emitted after the GlassDialog call, as its own dialog, and goes away once
        // onDismiss sets the flag back to false.
        AgreementContentDialog(
            title = "用户协议",
            url = agreementUrl,
            onDismiss = { showAgreement = false }
        )
    }

    // Show privacy content dialog
    if (showPrivacy) {
        AgreementContentDialog(
            title = "隐私政策",
            url = privacyUrl,
            onDismiss = { showPrivacy = false }
        )
    }
}

@Composable
private fun AgreementContentDialog(
    title: String,
    url: String,
    onDismiss: () -> Unit
) {
    // The context is read during composition so the click lambda below can start an activity with
    // it.
    val context = LocalContext.current

    // Here onDismissRequest is wired to onDismiss, so any dismissal that GlassDialog allows by
    // default clears the caller's flag, unlike the locked main dialog.
    GlassDialog(
        onDismissRequest = onDismiss
    ) {
        GlassDialogTitle(title = title)
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = "请在浏览器中查看完整协议内容：",
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            lineHeight = 21.sp
        )
        Spacer(modifier = Modifier.height(18.dp))
        GlassPrimaryButton(
            text = "在浏览器中查看",
            onClick = {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Uri.parse takes the string without checking it, and the system picks which
                    // installed app handles the view request. The dialog stays open after the
                    // launch.
                    data = Uri.parse(url)
                }
                context.startActivity(intent)
            },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Default.OpenInNew
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Closing only clears the flag, which returns the user to the consent dialog below.
        GlassSecondaryButton(
            text = "关闭",
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
