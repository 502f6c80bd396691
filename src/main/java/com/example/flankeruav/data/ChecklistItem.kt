/*
 * Serializable checklist entry with an identifier, display label and mandatory flag.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

@Serializable
data class ChecklistItem(
    val id: String,
    val label: String,
    val isMandatory: Boolean
)
