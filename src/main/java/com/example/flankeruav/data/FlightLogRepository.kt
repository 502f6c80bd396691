/*
 * Suspend operations that submit a flight report and fetch reports, each wrapped in Result.
 */
package com.example.flankeruav.data

/**
 * Repository for flight reports.
 */
interface FlightLogRepository {
    suspend fun submitFlightReport(report: FlightReportData): Result<String>
    suspend fun getFlightReports(): Result<List<FlightReportData>>
}
