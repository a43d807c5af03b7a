/*
 * Holds a more-options icon and two section headers as composable lambdas on a singleton object,
 * so each is created once and reused. The header lambdas take a LazyItemScope receiver, which lets
 * them be passed directly as item content in a lazy list.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object PaperDetailScreenSingletons {

    internal val moreIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.MoreVert, contentDescription = "更多", modifier = Modifier.size(20.dp))
    }

    internal val paperInfoHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        com.torritec.assistant.presentation.components.glass.GlassSectionHeader("试卷信息")
    }

    internal val historyHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        // This 4 dp spacer adds a gap above the history header that the paper-info header does not
        // have.
        Spacer(modifier = Modifier.height(4.dp))
        com.torritec.assistant.presentation.components.glass.GlassSectionHeader(
            "历史记录",
            "点击记录可查看当次错题",
        )
    }
}
