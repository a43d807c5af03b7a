package com.torritec.assistant.feature.mistakebook.presentation.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Screen readers announce this description for the icon-only control.
 */
val closeIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White) }

val deleteImageIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Delete, contentDescription = "删除题图", tint = Color(0xFFFF8A80)) }

/**
 * Typed as RowScope content so it can fill a Material3 Button's content slot directly.
 */
val doneButtonContent: @Composable (RowScope.() -> Unit) = @Composable
{ Text("完成", color = Color.White, fontWeight = FontWeight.SemiBold) }

/**
 * Color.Unspecified makes Icon skip its tint filter, so the vector keeps its own colors; a null
 * description marks it decorative for screen readers.
 */
val checkIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }

val editIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }

val refreshIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }

/**
 * Draws the same as editIcon; changing one leaves the other unchanged.
 */
val secondaryEditIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }
