package com.example.flankeruav.data

/**
 * A named list of checklist items; category picks how the session screen groups them.
 */
data class ChecklistTemplate(
    val id: String,
    val name: String,
    val category: String,
    val items: List<ChecklistItem>
)
