/*
 * Returns a no-argument callback that calls shareBackup on the given view model.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel

fun ShareBackupAction(viewModel: MistakeSettingsViewModel): () -> Unit = { viewModel.shareBackup() }
