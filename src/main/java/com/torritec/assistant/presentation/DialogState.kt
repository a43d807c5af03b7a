/*
 * Closed set of singleton states, so a when over them can be exhaustive without else.
 */
package com.torritec.assistant.presentation

sealed interface DialogState {
    object None : DialogState
    object NotificationPermission : DialogState
    object OverlayPermission : DialogState
    object LocationPermission : DialogState
    object VivoGuide : DialogState
    object Agreement : DialogState
}
