/*
 * Builds the mistake editor's lazy list: an optional draft banner, then one editing card per
 * draft, then an add-draft button. It implements Function1<LazyListScope, Unit>, so an instance
 * can be passed directly wherever a LazyListScope content lambda is expected. Each card's
 * callbacks receive the draft's index together with the shared mutable states and launchers from
 * the constructor.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorUiState
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeEditorViewModel
import java.io.File

/**
 * Holds no state of its own; every value comes from the constructor and is read only when invoke
 * runs.
 */
internal class MistakeEditorLazyContent(
    private val state: State<MistakeEditorUiState>,
    private val viewModel: MistakeEditorViewModel,
    private val editorTarget: MutableState<ImageEditorTarget?>,
    private val photoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val pickerTarget: MutableState<Int?>,
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val pendingCamera: MutableState<Pair<Int, File>?>
) : Function1<LazyListScope, Unit> {
    /**
     * Reads state.value on each call, so the emitted items always match the current UI state.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        // When no draft is available, the banner item is omitted.
        if (state.value.draftAvailable) {
            lazyListScope.item(key = "draft-banner") {
                DraftBanner(viewModel)
            }
        }
        // With an empty drafts list, no cards are emitted, but the add-draft button still appears.
        lazyListScope.itemsIndexed(
            items = state.value.drafts,
            key = draftKey
        ) { index, mistake ->
            DraftEditorCard(
                index = index,
                mistake = mistake,
                draftCount = state.value.drafts.size,
                imageVersion = state.value.imageVersion,
                // Kept across recompositions as long as the draft index stays the same
                onEditImages = remember(index) { draftEditorTargetSetter(index, editorTarget) },
                onPickPhoto = draftPhotoPickAction(index, photoPicker, pickerTarget),
                onTakeCamera = draftCameraAction(index, viewModel, context, cameraLauncher, pendingCamera),
                onUpdate = draftUpdateAction(viewModel, index),
                onRemove = draftRemoveAction(viewModel, index)
            )
        }
        // Emitted after the cards with a fixed key, so it always comes last in the list.
        lazyListScope.item(key = "add-draft") {
            AddDraftButton(viewModel, state)
        }
    }
}
