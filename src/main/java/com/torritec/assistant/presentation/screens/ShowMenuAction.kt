/*
 * Opens the menu by setting the shared showMenu state to true when invoked.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

/**
 * 显示菜单动作
 */
internal class ShowMenuAction(
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = true
    }
}
