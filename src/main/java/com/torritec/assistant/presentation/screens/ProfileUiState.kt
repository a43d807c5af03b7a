/*
 * Immutable snapshot of everything the profile screen renders, from account identity to dialog and
 * loading flags.
 */
package com.torritec.assistant.presentation.screens

/**
 * A default instance has 10 remaining generations, every flag false, every string empty and
 * errorMessage null.
 */
data class ProfileUiState(
    val deviceId: String = "",
    val friendlyId: String = "",
    val remainingGenerations: Int = 10,
    val isVip: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmittingInviteCode: Boolean = false,
    val errorMessage: String? = null,
    val showAddCountMenu: Boolean = false,
    val showInviteCodeDialog: Boolean = false,
    val inviteCode: String = "",
    val inputInviteCode: String = "",
    val dailyProgressMessage: String = "",
    val hasDisplayInfo: Boolean = false,
    val displayInfoTitle: String = "",
    val displayInfoContent: String = "",
    val isLoggedIn: Boolean = false
,
    val phoneNumber: String = "",
    val isWatchingAd: Boolean = false
)
