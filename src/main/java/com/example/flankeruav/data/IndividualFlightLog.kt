/*
 * Records one drone flight as a serializable value: its timing, weight and balance figures,
 * payload, launch and landing methods, crash details, and a nested battery log.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field fills it from that default,
 * and IndividualFlightLog() with no arguments gives flight 1 of drone 1, not crashed, with a
 * default BatteryLog().
 */
@Serializable
data class IndividualFlightLog(
    val flight_number: Int = 1,
    val drone_number: Int = 1,
    val takeoff_time: String = "",
    val landing_time: String = "",
    val duration_minutes: Int = 0,
    val total_weight_kg: Double = 0.0,
    val empty_weight_kg: Double = 0.0,
    val battery_weight_kg: Double = 0.0,
    val cg_location_mm: Double = 0.0,
    val cg_status: String = "Balanced",
    val payload_weight_kg: Double = 0.0,
    val payload_type: String = "",
    val launch_method: String = "Hand Launch",
    val landing_method: String = "Belly Land",
    val crashed: Boolean = false,
    val crash_description: String = "",
    val battery: BatteryLog = BatteryLog()
)
