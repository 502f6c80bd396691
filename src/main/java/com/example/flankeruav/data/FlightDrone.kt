/*
 * Serializable drone identity whose defaults describe drone number 1.
 */
package com.example.flankeruav.data

import kotlinx.serialization.Serializable

@Serializable
data class FlightDrone(
    val number: Int = 1,
    val name: String = "Drone 1"
)
