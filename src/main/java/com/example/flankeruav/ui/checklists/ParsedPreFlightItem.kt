/*
 * Immutable value holding one item's id, phase, name, description and required flag.
 */
package com.example.flankeruav.ui.checklists

data class ParsedPreFlightItem(
    val id: String,
    val phase: String,
    val name: String,
    val description: String,
    val required: Boolean
)
