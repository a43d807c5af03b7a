/*
 * Icon and empty-state content for the mistake home screen. The empty-state lambda is private and
 * reached only through EmptyPeopleLabel, which calls it with its own LazyItemScope receiver, so
 * callers inside a lazy list item write a plain composable call.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeEmptyState

// Shared composable content lambdas for the mistake home screen.

internal val mistakeSettingsIcon: @Composable () -> Unit = {
                                    Icon(
                                        Icons.Default.Settings,
                                        "错题本设置",
                                        Modifier.size(20.dp)
                                    )
                                }

/**
 * Passes two fixed strings to MistakeEmptyState; being a top-level value, the lambda is created
 * once and reused by every call.
 */
private val emptyPeopleState: @Composable LazyItemScope.() -> Unit = {
                            MistakeEmptyState(
                                "还没有人员档案",
                                "先添加家人或学生，再进入详情录题和打印。"
                            )
                        }

/** 没有人员时的空态。 */
@Composable
internal fun LazyItemScope.EmptyPeopleLabel() = emptyPeopleState(this)
