/*
 * Serializable Navigation 3 key with no arguments, usable as a back-stack entry.
 */
package com.example.flankeruav

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object Inventory : NavKey
