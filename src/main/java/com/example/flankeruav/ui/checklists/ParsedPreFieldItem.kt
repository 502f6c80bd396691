/*
 * Item record holding system and subsystem labels, a name, a description and a required flag.
 */
package com.example.flankeruav.ui.checklists

data class ParsedPreFieldItem(
    val id: String,
    val system: String,
    val subsystem: String,
    val name: String,
    val description: String,
    val required: Boolean
)
