/*
 * Holds two label lambdas for the review screen. Neither captures anything, so every use shares
 * one instance.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object MistakeReviewScreenLambdas {
    /**
     * The RowScope receiver lets this lambda be passed wherever a Row-scoped content slot is
     * expected.
     */
    internal val needsReviewLabel: @Composable RowScope.() -> Unit =
            {
                        Text("\u4ecd\u9700\u590d\u4e60")
            }

        /**
         * Only this label is SemiBold, which sets it apart from needsReviewLabel's default weight.
         */
        internal val masteredLabel: @Composable RowScope.() -> Unit =
            {
                        Text(
                            text = "\u5df2\u7ecf\u638c\u63e1",
                            fontWeight = FontWeight.SemiBold)
            }
    }
