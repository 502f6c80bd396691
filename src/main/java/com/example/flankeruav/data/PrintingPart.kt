/*
 * Serializable record of one printed part: printer, status, designed and actual weight, print time
 * and x, y, z centre of gravity.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

/**
 * Only id has a default, so every other field must be present when decoding.
 */
@Serializable
data class PrintingPart(
    val id: String = "",
    val name: String,
    val printer: String,
    val status: String,
    val designed_weight_g: Double,
    val actual_weight_g: Double,
    val print_time_hours: Double,
    val cg_x_mm: Double,
    val cg_y_mm: Double,
    val cg_z_mm: Double
)
