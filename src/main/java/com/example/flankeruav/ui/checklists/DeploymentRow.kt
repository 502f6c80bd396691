/*
 * One deployment row, whose id is checked as both a lab-prefixed and a field-prefixed id.
 */
package com.example.flankeruav.ui.checklists

data class DeploymentRow(
    val id: String,
    val category: String,
    val name: String,
    val qty: String
)
