package com.example.flankeruav.data

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────
// INVENTORY ITEM DATA
// ─────────────────────────────────────────────────────────────

// Default values fill fields missing from serialized data.
@Serializable
data class InventoryItemData(
    val id: String = "",
    val product: String,
    val specifications: String = "",
    val category: String,
    val supplier: String = "",
    val pricePerUnit: Float = 0f,
    val currentStock: Int,
    val minStock: Int,
    val needLevel: String = "NONE",
    val notes: String = "",
    val link: String = "",
    val sku: String = "",
    val barcode: String = "",
    val highNeed: Boolean = false,
    val weight: Double = 0.0,

    // Lightweight change log
    val updatedBy: String = "",
    val updatedAtMs: Long = System.currentTimeMillis()
)
