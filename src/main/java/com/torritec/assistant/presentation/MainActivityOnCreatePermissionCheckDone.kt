/*
 * Each call returns a new Compose mutable Boolean state that starts at false, rather than a shared
 * one.
 */
package com.torritec.assistant.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

val MainActivityOnCreatePermissionCheckDone: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
