/*
 * Holds a time span split into days, hours, minutes and seconds, plus a finished flag; no
 * defaults.
 */
package com.example.flankeruav.ui.main

data class TimeLeft(
    val days: Long,
    val hours: Long,
    val minutes: Long,
    val seconds: Long,
    val isFinished: Boolean
)
