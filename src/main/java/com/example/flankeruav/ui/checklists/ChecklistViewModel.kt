/*
 * Loads checklist templates and submitted sessions into uiState, and holds a draft session in
 * separate flows: checked item ids, notes, a clear-for-flight flag and a submitting flag. The
 * setters change the draft, and submitSession scores it against one template, sends it through the
 * repository and reloads on success. The draft is not tied to a template and persists until
 * startNewSession clears it.
 */
package com.example.flankeruav.ui.checklists

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.flankeruav.data.ChecklistRepository
import com.example.flankeruav.data.ChecklistSessionData
import com.example.flankeruav.data.ChecklistTemplate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChecklistViewModel(private val checklistRepository: ChecklistRepository) : ViewModel() {

    /**
     * Starts as Loading, and loadData sets it back to Loading on every reload, including the one
     * after each successful submit.
     */
    private val _uiState = MutableStateFlow<ChecklistUiState>(ChecklistUiState.Loading)
    val uiState: StateFlow<ChecklistUiState> = _uiState.asStateFlow()

    private val _checkedItems = MutableStateFlow<Set<String>>(emptySet())
    val checkedItems: StateFlow<Set<String>> = _checkedItems.asStateFlow()

    private val _notes = MutableStateFlow("")
    val notes: StateFlow<String> = _notes.asStateFlow()

    private val _clearForFlight = MutableStateFlow(false)
    val clearForFlight: StateFlow<Boolean> = _clearForFlight.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    init {
        loadData()
    }

    /**
     * Templates are fetched first and used directly, while only the sessions call returns a
     * Result, so a failed sessions fetch yields Error even though templates were loaded.
     */
    fun loadData() {
        viewModelScope.launch {
            _uiState.value = ChecklistUiState.Loading

            val fetchedTemplates = checklistRepository.getTemplates()

            checklistRepository.getSubmittedSessions()
                .onSuccess { fetchedSessions ->
                    _uiState.value = ChecklistUiState.Success(
                        templates = fetchedTemplates,
                        sessions = fetchedSessions
                    )
                }
                .onFailure { e ->
                    _uiState.value = ChecklistUiState.Error(e.localizedMessage ?: "Failed to fetch sessions")
                }
        }
    }

    /**
     * Clears only the draft state; uiState and the loaded data stay as they are.
     */
    fun startNewSession() {
        _checkedItems.value = emptySet()
        _notes.value = ""
        _clearForFlight.value = false
        _isSubmitting.value = false
    }

    /**
     * A new set is built each time so the StateFlow sees a changed value; adding an id already
     * present, or removing an absent one, gives an equal set and emits nothing.
     */
    fun setChecked(itemId: String, checked: Boolean) {
        val current = _checkedItems.value
        if (!checked) {
            _checkedItems.value = current - itemId
        } else {
            _checkedItems.value = current + itemId
        }
    }

    fun onNotesChanged(value: String) {
        _notes.value = value
    }

    fun onClearForFlightChanged(value: Boolean) {
        _clearForFlight.value = value
    }

    fun submitSession(
        template: ChecklistTemplate,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        // Snapshot of checked ids at call time; all the scoring below runs synchronously before
        // the coroutine starts.
        val checkedIds = _checkedItems.value
        // Deployment rows have a lab and a field check each, counted as the session screen counts
        // them.
        val isDeployment = template.category == "DEPLOYMENT"
        val deploymentRows = if (isDeployment) parseDeploymentItems(template.items) else emptyList()
        // Example: 3 deployment rows give 6 items, while a plain template with 3 items gives 3.
        val totalItems = if (isDeployment) deploymentRows.size * 2 else template.items.size
        // Checked ids from other templates are not counted here but are still sent in
        // checkedItems.
        val completedItems = if (isDeployment) {
            // Example: lab checked on 3 rows and field checked on 1 gives 4 of 6, about 66.7
            // percent.
            deploymentRows.count { "lab-${it.id}" in checkedIds } + deploymentRows.count { "field-${it.id}" in checkedIds }
        } else template.items.count { it.id in checkedIds }
        // Items not marked required never block this, and a template with no items counts as
        // complete. A required deployment item needs both checks on each of its rows.
        val requiredItemsComplete = template.items.all { item ->
            !item.isMandatory || if (isDeployment) {
                parseDeploymentItems(listOf(item)).all { "lab-${it.id}" in checkedIds && "field-${it.id}" in checkedIds }
            } else item.id in checkedIds
        }
        // Avoids dividing by zero, so a template with no items reports 100 percent.
        val completionPercentage = if (totalItems > 0) {
            (completedItems.toFloat() / totalItems.toFloat()) * 100f
        } else 100f

        val session = ChecklistSessionData(
            checklistId = template.id,
            checklistName = template.name,
            category = template.category,
            submittedBy = "",
            checkedItems = checkedIds.toList(),
            totalItems = totalItems,
            completedItems = completedItems,
            completionPct = completionPercentage,
            allComplete = requiredItemsComplete,
            notes = _notes.value,
            clearForFlight = _clearForFlight.value
        )

        viewModelScope.launch {
            _isSubmitting.value = true
            val result = checklistRepository.submitSession(session)
            // Cleared before either callback runs, whatever the result.
            _isSubmitting.value = false

            result.onSuccess {
                // loadData launches its own coroutine and returns at once, so onSuccess runs
                // before the reload finishes.
                loadData() // Refresh data
                onSuccess()
            }.onFailure { error ->
                onFailure(error.localizedMessage ?: "Submission failed")
            }
        }
    }
}
