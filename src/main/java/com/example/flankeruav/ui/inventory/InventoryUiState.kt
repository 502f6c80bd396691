package com.example.flankeruav.ui.inventory

import com.example.flankeruav.data.InventoryItemData

/**
 * Screen state: Loading until a fetch completes, then Success or Error.
 */
sealed interface InventoryUiState {
    object Loading : InventoryUiState
    data class Error(val message: String) : InventoryUiState
    data class Success(val items: List<InventoryItemData>) : InventoryUiState
}
