/*
 * Holds composable lambdas as fields of a singleton object, so each lambda is created once and the
 * same instance is passed on every use. Two of them fill the available space with EmptyState, and
 * one adds fixed space at the bottom of a column.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object LocationAlarmListScreenSingletons {

    /**
     * Same full-size EmptyState as emptyStateCopy.
     */
    internal val emptyState: @Composable () -> Unit = @Composable {
        EmptyState(modifier = Modifier.fillMaxSize())
    }

    /**
     * Its receiver is ColumnScope, so it can only be invoked inside a Column content block.
     */
    internal val bottomSpacer: @Composable ColumnScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(80.dp))
    }

    internal val emptyStateCopy: @Composable () -> Unit = @Composable {
        EmptyState(modifier = Modifier.fillMaxSize())
    }
}
