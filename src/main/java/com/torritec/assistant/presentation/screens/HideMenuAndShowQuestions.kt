/*
 * Closes the menu and opens the questions list by writing two shared Compose states, as a
 * no-argument callback.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

/**
 * 隐藏菜单并显示问题列表
 */
internal class HideMenuAndShowQuestions(
    private val showMenu: MutableState<Boolean>,
    private val showQuestionsList: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        showQuestionsList.value = true
    }
}
