/*
 * Holds the next flight's epoch-millisecond time and title.
 */
package com.example.flankeruav.ui.main

data class NextFlightTime(
    val dateMillis: Long,
    val title: String
)
