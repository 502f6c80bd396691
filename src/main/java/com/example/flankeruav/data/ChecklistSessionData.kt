/*
 * Holds one submitted checklist session as a serializable record: the checklist, who submitted it,
 * which items were checked, completion figures, notes and a flight-clearance flag.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

/**
 * Only id and submittedAtMs have defaults; a missing submittedAtMs takes the current clock time
 * when the object is built or decoded.
 */
@Serializable
data class ChecklistSessionData(
    val id: String                = "",
    val checklistId: String,
    val checklistName: String,
    val category: String,
    val submittedBy: String,
    val submittedAtMs: Long       = System.currentTimeMillis(),
    val checkedItems: List<String>,
    val totalItems: Int,
    val completedItems: Int,
    val completionPct: Float,
    val allComplete: Boolean,
    val notes: String,
    val clearForFlight: Boolean
)
