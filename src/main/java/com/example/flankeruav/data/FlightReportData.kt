/*
 * Holds one flight report as a single immutable record that kotlinx.serialization can encode and
 * decode. It groups mission info, UAV setup, flight metrics, incidents, log analysis,
 * recommendations, feedback and submission metadata. Every property has a default, so a report can
 * be built empty and filled in later. When decoding input that lacks a property, the default is
 * used instead of failing.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

/**
 * Edits are made with copy(), and two reports are equal only when every field matches. Both
 * timestamps call System.currentTimeMillis() separately at construction, so a new report, or a
 * decoded one without them, gets the current time, and the two values may differ slightly.
 * mission_success stays null until an outcome is set, unlike the other Booleans. flight_count
 * defaults to 1 while flights starts empty, and nothing here keeps the two in step.
 */
@Serializable
data class FlightReportData(
    val id: String = "",
    val observer: String = "",
    val dateMs: Long = System.currentTimeMillis(),

    // Section 1: Mission & Flight Info
    val location: String = "",
    val operators: List<String> = emptyList(),
    val flight_count: Int = 1,
    val weather: WeatherLog = WeatherLog(),
    val objective: String = "",
    val planned_vs_actual_route: String = "",
    val flight_modes_used: List<String> = emptyList(), // Modes of flight used
    val waypoints_used: Boolean = false,
    val waypoints_notes: String = "",

    // Section 2: UAV & System Configuration
    val uav_model: String = UavVersions.DEFAULT_MODEL,
    val drones: List<FlightDrone> = listOf(FlightDrone(1, "Drone 1")),
    val uav_notes: String = "",
    val firmware_version: String = "",
    val telemetry_system: String = "",

    // Section 3: Flight Data
    val flights: List<IndividualFlightLog> = emptyList(),

    val total_flight_time_minutes: Int = 0, // Flight metrics fields
    val max_altitude_m: Double = 0.0,

    val max_speed: String = "",
    val avg_speed: String = "",
    val gps_performance: String = "",
    val power_consumption: String = "",
    val landing_accuracy: String = "",
    val flight_deviations: String = "",
    val behaved_as_expected: Boolean = true,

    // Section 4: Incidents / Errors
    val sensor_malfunctions: String = "",
    val motor_propeller_issues: String = "",
    val power_battery_issues: String = "",
    val navigation_gps_issues: String = "",
    val rc_gcs_errors: String = "",
    val failsafe_activations: String = "",
    val other_incidents: String = "",
    val emergency_or_crash_description: String = "",
    val is_emergency: Boolean = false,

    // Section 5: Post-flight Data Analysis
    val log_file_names: String = "",
    val log_observations: String = "",
    val log_errors_warnings: String = "",
    val vibrations_imu_health: String = "",
    val gps_signal_accuracy: String = "",
    val battery_voltage_drops: String = "",

    // Section 6: Recommendations & Actions
    val changes_needed: String = "",
    val maintenance_tasks: String = "",
    val repairs_needed: Boolean = false,
    val repairs_description: String = "",
    val software_adjustments: String = "",
    val next_flight_adjustments: String = "",

    // Section 7: Observations & Feedback
    val mission_success: Boolean? = null,
    val pilot_feedback: String = "",
    val lessons_learned: String = "",
    val improvements_next: String = "",
    val created_by: String = "",              // Name of the user who created the report
    val checklist_ids: List<String> = emptyList(), // Checklist IDs associated with this flight

    // Metadata
    val submittedBy: String = "",
    val submittedAtMs: Long = System.currentTimeMillis()
)
