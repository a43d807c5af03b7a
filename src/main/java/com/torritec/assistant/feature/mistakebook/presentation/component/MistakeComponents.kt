package com.torritec.assistant.feature.mistakebook.presentation.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Row content that renders nothing.
val emptyRowContent: @Composable (RowScope.() -> Unit) = @Composable
{ }
