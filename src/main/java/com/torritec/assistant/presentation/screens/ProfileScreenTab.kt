/*
 * Two tabs of the profile screen; declaration order defines their indices.
 */
package com.torritec.assistant.presentation.screens

enum class ProfileScreenTab {
    PROFILE,
    INFO_DISPLAY
}
