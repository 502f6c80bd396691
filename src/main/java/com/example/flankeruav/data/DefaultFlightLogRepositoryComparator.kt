package com.example.flankeruav.data

import java.util.Comparator

class DefaultFlightLogRepositoryComparator<T> : Comparator<Any?> {
    /**
     * Sorts newest report first; a null or non-FlightReportData argument makes the cast throw.
     */
    override fun compare(a: Any?, b: Any?): Int {
        val aData = a as FlightReportData
        val bData = b as FlightReportData
        return bData.dateMs.compareTo(aData.dateMs) // Sort descending
    }
}
