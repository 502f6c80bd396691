/*
 * Immutable snapshot of telemetry readings and status text; every field has a default, so
 * TelemetryState() gives a complete starting state.
 */
package com.example.flankeruav.ui.main

data class TelemetryState(
    val roll: Float = 0f,
    val pitch: Float = 2.1f,
    val yaw: Float = 184.2f,
    val altitude: Float = 120.4f,
    val speed: Float = 24.3f,
    val batteryPct: Int = 98,
    val gpsStatus: String = "NO GPS FIX",
    val signalPct: Int = 98,
    val status: String = "READY"
)
