/*
 * Shows the repository's printing parts and CG configuration to the UI as StateFlows, and passes
 * user edits back to the repository. Each public action launches a coroutine in viewModelScope and
 * calls a repository method. Add, update, delete and save get back a Result, and on success they
 * call loadData to reload. Failures put a message in error. isLoading covers most operations, and
 * notifState holds a short-lived status line for alerts.
 */
package com.example.flankeruav.ui.printing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.flankeruav.data.PrintingCGConfig
import com.example.flankeruav.data.PrintingPart
import com.example.flankeruav.data.PrintingRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PrintingViewModel(private val printingRepository: PrintingRepository) : ViewModel() {

    /**
     * These flows belong to the repository itself, so new values come from it, and loadData only
     * asks it to reload.
     */
    val printingParts: StateFlow<List<PrintingPart>> = printingRepository.printingParts
    val cgConfig: StateFlow<PrintingCGConfig?> = printingRepository.cgConfig

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _notifState = MutableStateFlow<String?>(null)
    val notifState: StateFlow<String?> = _notifState.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, so the UI does not need to call
     * loadData first.
     */
    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                printingRepository.loadData()
            } catch (e: Exception) {
                // This catch only sees exceptions thrown by the repository's loadData; the other
                // repository calls report failures through a Result instead.
                _error.value = e.localizedMessage ?: "Failed to subscribe to data"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun addPart(
        name: String,
        printer: String,
        status: String,
        designedWeight: Double,
        actualWeight: Double,
        printTime: Double,
        cgX: Double,
        cgY: Double,
        cgZ: Double
    ) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            val result = printingRepository.addPart(
                name, printer, status, designedWeight, actualWeight, printTime, cgX, cgY, cgZ
            )
            // loadData launches its own coroutine, so this does not wait for the reload, and the
            // reload sets and clears isLoading itself.
            result.fold(
                onSuccess = {
                    loadData()
                },
                onFailure = {
                    _error.value = it.localizedMessage ?: "Failed to add part"
                }
            )
            _isLoading.value = false
        }
    }

    /**
     * Unlike the other actions, this leaves isLoading and error alone, so an earlier error stays
     * until the next loadData clears it.
     */
    fun updatePartField(id: String, field: String, value: Any) {
        viewModelScope.launch {
            val result = printingRepository.updatePartField(id, field, value)
            result.fold(
                onSuccess = {
                    loadData()
                },
                onFailure = {
                    _error.value = it.localizedMessage ?: "Failed to update field"
                }
            )
        }
    }

    fun deletePart(id: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            val result = printingRepository.deletePart(id)
            result.fold(
                onSuccess = {
                    loadData()
                },
                onFailure = {
                    _error.value = it.localizedMessage ?: "Failed to delete part"
                }
            )
            _isLoading.value = false
        }
    }

    fun saveCGConfig(config: PrintingCGConfig) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            val result = printingRepository.saveCGConfig(config)
            result.fold(
                onSuccess = {
                    loadData()
                },
                onFailure = {
                    _error.value = it.localizedMessage ?: "Failed to save config"
                }
            )
            _isLoading.value = false
        }
    }

    fun triggerNotification(type: String) {
        viewModelScope.launch {
            _isLoading.value = true
            // notifState goes from the dispatching text to a success or failure text, then back to
            // null.
            _notifState.value = "DISPATCHING EMAIL ALERT..."
            val result = printingRepository.triggerNotification(type)
            result.fold(
                onSuccess = {
                    _notifState.value = "SUCCESS: ALERT SENT TO TEAM RECIPIENTS"
                },
                onFailure = {
                    _error.value = it.localizedMessage ?: "Failed to send alert"
                    _notifState.value = "FAILED: ${_error.value}"
                }
            )
            _isLoading.value = false
            // The result text stays visible for four seconds. Calls run on their own, so an
            // earlier call's timer can clear a later call's text.
            delay(4000)
            _notifState.value = null
        }
    }
}
