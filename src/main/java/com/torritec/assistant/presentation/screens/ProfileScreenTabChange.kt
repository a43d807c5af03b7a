/*
 * Turns a selected tab index into a ProfileScreenTab stored in shared Compose state.
 */
package com.torritec.assistant.presentation.screens

import androidx.compose.runtime.MutableState

/**
 * Index maps by ordinal, so 1 gives INFO_DISPLAY; indices outside 0..1 throw.
 */
internal class ProfileScreenTabChange(private val currentTab: MutableState<ProfileScreenTab>) : (Int) -> Unit { override fun invoke(index: Int) { currentTab.value = ProfileScreenTab.values()[index] } }
