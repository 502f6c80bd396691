/*
 * Orders flight reports by dateMs, largest timestamp first.
 */
package com.example.flankeruav.data

import java.util.Comparator

class DefaultFlightLogRepositoryComparator : Comparator<FlightReportData> {
    /**
     * Sorts newest report first.
     */
    override fun compare(a: FlightReportData, b: FlightReportData): Int {
        // Equal timestamps give 0, so their order is left to the sort.
        return b.dateMs.compareTo(a.dateMs) // Sort descending
    }
}
