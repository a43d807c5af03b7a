/*
 * Holds everything the create screen shows as one immutable value: input fields, usage limits,
 * login state, and flags for loading, errors, the generated paper and dialogs. Changes are made by
 * copying it with new field values.
 */
package com.torritec.assistant.presentation.screens

import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper

/**
 * Defaults: tab 0, MEDIUM difficulty, 20 questions, 3 free generations left, not VIP, not logged
 * in, not loading, every dialog hidden, and null error and paper.
 */
data class CreateScreenState(
    val selectedTab: Int = 0,
    val topic: String = "",
    val materialContent: String = "",
    val difficulty: Difficulty = Difficulty.MEDIUM,
    val questionCount: Int = 20,
    val category: String = "",
    val remainingFreeGenerations: Int = 3,
    val isVip: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val generatedPaper: Paper? = null,
    val showSuccessDialog: Boolean = false,
    val isGeneratingInBackground: Boolean = false,
    val showBackgroundGenerationDialog: Boolean = false,
    val backgroundGenerationSucceeded: Boolean = false,
    val showOutOfUsageDialog: Boolean = false,
    val isLoggedIn: Boolean = false,
    val showLoginRequiredDialog: Boolean = false,
)
