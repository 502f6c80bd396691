/*
 * Serializable navigation key whose two string fields travel with the back-stack entry.
 */
package com.example.flankeruav

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class ChecklistSession(val templateId: String, val templateName: String) : NavKey
