/*
 * Collects the repository's history flow from construction onward and publishes each emission as a
 * read-only StateFlow. Each emission replaces the list and clears the loading flag. The job is
 * cancelled on clearing.
 */
package com.torritec.assistant.presentation.screens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torritec.assistant.domain.repository.PaperRepository
import com.torritec.assistant.security.SecureLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val paperRepository: PaperRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(HistoryUiState())
    val uiState: StateFlow<HistoryUiState> = _uiState.asStateFlow()

    /**
     * Null before the first load and after clearing.
     */
    private var loadHistoryJob: Job? = null

    init {
        loadHistory()
    }

    private fun loadHistory() {
        // Cancelling any earlier collector keeps two collectors from writing the state at once.
        loadHistoryJob?.cancel()
        loadHistoryJob = viewModelScope.launch {
            // Loading stays true until the flow's first emission.
            _uiState.value = _uiState.value.copy(isLoading = true)
            // collect suspends while the flow is active, so this coroutine runs until it is
            // cancelled or the flow completes.
            paperRepository.getAllHistory().collect { history ->
                _uiState.value = _uiState.value.copy(
                    historyList = history,
                    isLoading = false
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        loadHistoryJob?.cancel()
        loadHistoryJob = null
        SecureLogger.d("HistoryViewModel onCleared - job cancelled")
    }
}
