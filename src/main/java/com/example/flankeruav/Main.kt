/*
 * Serializable NavKey singleton, so a saved navigation back stack can hold it.
 */
package com.example.flankeruav

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object Main: NavKey
