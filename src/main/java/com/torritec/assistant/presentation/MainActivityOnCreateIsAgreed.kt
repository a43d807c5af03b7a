/*
 * Each call of this lambda creates a new Compose mutable state that starts at false.
 */
package com.torritec.assistant.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

val MainActivityOnCreateIsAgreed: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
