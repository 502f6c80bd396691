/*
 * Supplies checklist templates synchronously, while session submission and retrieval are
 * suspendable and report outcomes through Result.
 */
package com.example.flankeruav.data

interface ChecklistRepository {
    fun getTemplates(): List<ChecklistTemplate>
    suspend fun submitSession(session: ChecklistSessionData): Result<String>
    suspend fun getSubmittedSessions(): Result<List<ChecklistSessionData>>
}
