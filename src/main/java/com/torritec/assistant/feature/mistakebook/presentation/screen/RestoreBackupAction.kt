/*
 * Returns a callback that opens the document picker, restricted to zip files, through the given
 * launcher.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

fun RestoreBackupAction(
    restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
): () -> Unit = { restoreLauncher.launch(arrayOf("application/zip")) }
