/*
 * Returns a no-argument callback that calls exportBackup on the given view model.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeSettingsViewModel

fun ExportBackupAction(viewModel: MistakeSettingsViewModel): () -> Unit = { viewModel.exportBackup() }
