package com.example.flankeruav.data

/**
 * Repository for inventory items and their stock levels.
 */
interface InventoryRepository {
    suspend fun getInventoryItems(): Result<List<InventoryItemData>>
    /**
     * Success carries no value; inspect the Result for failure instead.
     */
    suspend fun updateStock(itemId: String, newStock: Int): Result<Unit>
}
