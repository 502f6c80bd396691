/*
 * Checklist screen states: loading, an error message, or loaded templates together with submitted
 * sessions.
 */
package com.example.flankeruav.ui.checklists

import com.example.flankeruav.data.ChecklistSessionData
import com.example.flankeruav.data.ChecklistTemplate

sealed interface ChecklistUiState {
    object Loading : ChecklistUiState
    data class Error(val message: String) : ChecklistUiState
    data class Success(
        val templates: List<ChecklistTemplate>,
        val sessions: List<ChecklistSessionData>
    ) : ChecklistUiState
}
