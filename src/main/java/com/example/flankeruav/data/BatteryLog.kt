/*
 * Serializable record of battery voltages and charge level plus propeller condition before and
 * after, with every field defaulted so partial input still decodes.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

@Serializable
data class BatteryLog(
    val type: String = "Li-Po 5000mah",
    val brand: String = "",
    val voltage_before: Double = 0.0,
    val voltage_after: Double = 0.0,
    val charge_level_before_pct: Int = 100,
    val propeller_condition_before: String = "Good",
    val propeller_condition_after: String = "Good"
)
