/*
 * Wraps the profile view model's logout as a reusable no-argument callback.
 */
package com.torritec.assistant.presentation.screens

internal class LogoutAction(private val viewModel: ProfileViewModel) : () -> Unit { override fun invoke() { viewModel.logout() } }
