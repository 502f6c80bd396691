package com.example.flankeruav.ui.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.flankeruav.data.InventoryRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the inventory list; the screen's entry calls loadData when it is first shown.
 */
class InventoryViewModel(private val inventoryRepository: InventoryRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<InventoryUiState>(InventoryUiState.Loading)
    val uiState: StateFlow<InventoryUiState> = _uiState.asStateFlow()

    fun loadData() {
        viewModelScope.launch {
            inventoryRepository.getInventoryItems()
                .onSuccess { _uiState.value = InventoryUiState.Success(it) }
                .onFailure { _uiState.value = InventoryUiState.Error(it.localizedMessage ?: "Failed to fetch inventory") }
        }
    }

    /** Writes the new stock, then reloads so the count and need level show the stored values. */
    fun updateStock(itemId: String, newStock: Int) {
        viewModelScope.launch {
            inventoryRepository.updateStock(itemId, newStock)
                .onSuccess { loadData() }
                .onFailure { _uiState.value = InventoryUiState.Error(it.localizedMessage ?: "Failed to update stock") }
        }
    }
}
