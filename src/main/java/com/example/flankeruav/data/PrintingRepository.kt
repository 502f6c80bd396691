/*
 * Contract for a store of printed parts and a CG configuration, which it exposes as StateFlows for
 * observers while suspend calls load or change the data.
 */
package com.example.flankeruav.data

import kotlinx.coroutines.flow.StateFlow

interface PrintingRepository {
    val printingParts: StateFlow<List<PrintingPart>>
    val cgConfig: StateFlow<PrintingCGConfig?>

    /**
     * Returns nothing, so loaded data reaches callers only through the two StateFlows.
     */
    suspend fun loadData()
    /**
     * The field name and value are untyped here, so the implementation decides which names and
     * types it accepts.
     */
    suspend fun updatePartField(id: String, field: String, value: Any): Result<Unit>
    suspend fun addPart(name: String, printer: String, status: String, designedWeight: Double, actualWeight: Double, printTime: Double, cgX: Double, cgY: Double, cgZ: Double): Result<Unit>
    suspend fun deletePart(id: String): Result<Unit>
    suspend fun saveCGConfig(config: PrintingCGConfig): Result<Unit>
    suspend fun triggerNotification(type: String): Result<Unit>
}
