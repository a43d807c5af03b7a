/*
 * Button contents for the mistake editor, kept as top-level lambda values so each is built once
 * and every use passes the same instance rather than a new lambda per composition. The RowScope
 * ones lay out as row content; the delete icon has no receiver.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable content lambdas for the mistake editor screen's buttons.

internal val saveDraftLabel: @Composable RowScope.() -> Unit = { Text("存草稿") }

/**
 * No icon description, since the text beside it labels the button; the 18dp icon and 6dp gap match
 * the photo labels below.
 */
internal val addDraftLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Add,
            null,
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("再添加一道空白题")
    }

/**
 * Icon-only, so it carries its own description; the error tint is read from the current theme when
 * composed.
 */
internal val removeDraftIcon: @Composable () -> Unit = {
                            Icon(
                                Icons.Default.Delete,
                                "删除本题",
                                Modifier.size(19.dp),
                                tint = MaterialTheme.colorScheme.error
                            )
                        }

internal val pickPhotoLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.List,
            null,
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("选择图片")
    }

/**
 * Uses the same Add icon as addDraftLabel, so the two differ only in text.
 */
internal val takePhotoLabel: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Add,
            null,
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("拍照")
    }
