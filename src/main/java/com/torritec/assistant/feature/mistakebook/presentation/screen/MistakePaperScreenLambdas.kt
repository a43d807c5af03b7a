/*
 * Holds composable lambdas, each created once as a val in an object, that fill button rows and
 * lazy-list items. The RowScope ones draw button content: an optional 18dp list icon, a 6dp
 * spacer, then a label. The LazyItemScope ones draw full-width text in the muted onSurfaceVariant
 * color. Callers get the same lambda instance on every recomposition.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The lambdas capture no state, so any caller can share them; only the theme values are read, and
 * those are read at composition time.
 */
internal object MistakePaperScreenLambdas {
    /**
     * Color.Unspecified turns off tinting, so the icon keeps its own vector colors. The icon has
     * no content description, so only the text is announced.
     */
    internal val startLayoutLabel: @Composable RowScope.() -> Unit = {
                Icon(
                    Icons.Default.List, null, Modifier.size(18.dp), Color.Unspecified)
                Spacer(Modifier.width(6.dp))
                Text(
                    "\u5F00\u59CB\u6392\u7248")
        }
    /**
     * Unlike startLayoutLabel, this icon takes the default tint from the current content color.
     */
    internal val printLabel: @Composable RowScope.() -> Unit = {
                    Icon(
                        Icons.Default.List, null,
                        Modifier.size(18.dp)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "\u6253\u5370")
        }
    /**
     * This label is text only, with no icon or spacer, unlike the two labels above.
     */
    internal val selectAllLabel: @Composable RowScope.() -> Unit = {
                Text("\u5168\u9009")
        }
    /**
     * This label is also text only, so a button using it can be narrower than the icon labels.
     */
    internal val clearSelectionLabel: @Composable RowScope.() -> Unit = {
                Text("\u6E05\u7A7A")
        }
    /**
     * The text fills the list width with 20dp padding on each side. Its color follows theme
     * changes because it is read from MaterialTheme when it composes.
     */
    internal val noPaperMistakesMessage: @Composable LazyItemScope.() -> Unit = {
                Text(
                    "\u5f53\u524d\u4eba\u5458\u6ca1\u6709\u53ef\u7ec4\u5377\u7684\u9519\u9898\u3002",
                    Modifier.fillMaxWidth().padding(20.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    /**
     * This one uses a smaller body style and tighter padding than noPaperMistakesMessage, in the same muted
     * color.
     */
    internal val pageBreakHint: @Composable LazyItemScope.() -> Unit = {
                Text(
                    "\u6574\u9898\u4FDD\u6301\u5728\u540C\u4E00\u9875\uFF0C\u7A7A\u95F4\u4E0D\u8DB3\u65F6\u81EA\u52A8\u6362\u9875\uFF1B\u5355\u9898\u8FC7\u957F\u65F6\u4F1A\u63D0\u793A\u7F29\u77ED\u9898\u5E72\u3002"
                    , Modifier.fillMaxWidth().padding(6.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall
                )
        }
}
