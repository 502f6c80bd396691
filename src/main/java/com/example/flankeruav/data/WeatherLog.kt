/*
 * Holds one weather record that kotlinx.serialization can encode; every field has a default, so
 * absent keys still decode.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

/**
 * Only visibility defaults to a non-empty value, so an unset record reads as clear.
 */
@Serializable
data class WeatherLog(
    val wind_speed_ms: Double = 0.0,
    val wind_direction: String = "",
    val temp_min_c: Double = 0.0,
    val temp_max_c: Double = 0.0,
    val humidity: String = "",
    val visibility: String = "Clear",
    val notes: String = ""
)
