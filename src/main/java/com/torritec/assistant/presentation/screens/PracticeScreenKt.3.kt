package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.State
import com.torritec.assistant.presentation.viewmodel.PracticeState

// Reads the current PracticeState out of a Compose State holder so the screen can use the plain value.
private fun practiceStateValue(state: State<PracticeState>): PracticeState {
    // Reading value during composition makes the caller recompose on change.
    return state.value
}
