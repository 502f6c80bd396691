package com.example.flankeruav.ui.flights

import com.example.flankeruav.data.FlightReportData

/**
 * Screen states for the report list; the view model holds exactly one at a time.
 */
interface FlightLogUiState {
    /** Initial state loading spinners. */
    object Loading : FlightLogUiState
    
    /** Successfully loaded flight reports. */
    data class Success(val reports: List<FlightReportData>) : FlightLogUiState
    
    /** Failed flight reports loading. */
    data class Error(val message: String) : FlightLogUiState
}
