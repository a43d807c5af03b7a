/*
 * Reads a history id from the saved navigation state and, when there is one, streams the matching
 * history record from the repository into a StateFlow for the result screen. Each emission copies
 * the record and false into the current state. The running collection is kept as a job so that a
 * reload or onCleared can cancel it.
 */
package com.torritec.assistant.presentation.viewmodel

import androidx.lifecycle.SavedStateHandle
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

/**
 * 结果ViewModel
 */
@HiltViewModel
class ResultViewModel @Inject constructor(
    private val paperRepository: PaperRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    
    private val _state = MutableStateFlow(ResultState())
    val state: StateFlow<ResultState> = _state.asStateFlow()
    
    /**
     * Holding this job lets a new load or onCleared stop the running collection, so two collectors
     * never write to _state at once.
     */
    private var loadHistoryJob: Job? = null
    
    /**
     * This is null when the arguments carry no "historyId". In that case no load starts and state
     * keeps its default ResultState.
     */
    val historyId: String? = savedStateHandle["historyId"]
    
    init {
        historyId?.let { loadHistory(it) }
    }
    
    private fun loadHistory(id: String) {
        // Cancelling the previous job first leaves only one collector feeding _state.
        loadHistoryJob?.cancel()
        loadHistoryJob = viewModelScope.launch {
            // collect suspends until the flow ends or the job is cancelled, so every later change
            // to the record updates the state.
            paperRepository.getHistoryById(id).collect { history ->
                _state.value = _state.value.copy(history, false)
            }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        loadHistoryJob?.cancel()
        loadHistoryJob = null
        SecureLogger.d("ResultViewModel onCleared - job cancelled")
    }
}
