/*
 * Serializable settings pairing a reference point name with target x, y and z values.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so omitted fields fall back to zero targets.
 */
@Serializable
data class PrintingCGConfig(
    val reference_point_name: String = "Wing Main Spar",
    val target_cg_x_mm: Double = 0.0,
    val target_cg_y_mm: Double = 0.0,
    val target_cg_z_mm: Double = 0.0
)
