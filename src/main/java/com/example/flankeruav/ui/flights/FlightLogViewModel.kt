/*
 * Backs the flight log screen by loading stored flight reports into one observable state and
 * keeping an editable report form as separate string and boolean flows. Construction starts the
 * first load, and the screen then reads uiState and the form flows and writes through the
 * per-field setters. submitReport turns the current form values into one FlightReportData and
 * sends it through the repository. On success it reloads the list, so uiState passes through
 * Loading again. startNewReport resets every form field and the submitting flag.
 */
package com.example.flankeruav.ui.flights

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.flankeruav.data.BatteryLog
import com.example.flankeruav.data.FlightLogRepository
import com.example.flankeruav.data.FlightReportData
import com.example.flankeruav.data.IndividualFlightLog
import com.example.flankeruav.data.UavVersions
import com.example.flankeruav.data.WeatherLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FlightLogViewModel(
    private val flightLogRepository: FlightLogRepository
) : ViewModel() {

    /**
     * Holds exactly one of Loading, Success or Error, and starts as Loading so the screen can show
     * a spinner before the first fetch finishes.
     */
    private val _uiState = MutableStateFlow<FlightLogUiState>(FlightLogUiState.Loading)
    val uiState: StateFlow<FlightLogUiState> = _uiState.asStateFlow()

    // Form field states
    private val _pilot = MutableStateFlow("")
    val pilot: StateFlow<String> = _pilot.asStateFlow()

    private val _uavModel = MutableStateFlow(UavVersions.DEFAULT_MODEL)
    val uavModel: StateFlow<String> = _uavModel.asStateFlow()

    private val _location = MutableStateFlow("Main Runway")
    val location: StateFlow<String> = _location.asStateFlow()

    /**
     * Numeric inputs are kept as raw text so partial entries such as "" or "1" can be typed; they
     * are parsed only in submitReport.
     */
    private val _totalFlightTime = MutableStateFlow("15")
    val totalFlightTime: StateFlow<String> = _totalFlightTime.asStateFlow()

    private val _notes = MutableStateFlow("")
    val notes: StateFlow<String> = _notes.asStateFlow()

    // Battery logs
    private val _voltageBefore = MutableStateFlow("16.8")
    val voltageBefore: StateFlow<String> = _voltageBefore.asStateFlow()

    private val _voltageAfter = MutableStateFlow("14.8")
    val voltageAfter: StateFlow<String> = _voltageAfter.asStateFlow()

    // Weather logs
    private val _windSpeed = MutableStateFlow("3.2")
    val windSpeed: StateFlow<String> = _windSpeed.asStateFlow()

    private val _windDirection = MutableStateFlow("NE")
    val windDirection: StateFlow<String> = _windDirection.asStateFlow()

    // Flight details
    private val _objective = MutableStateFlow("Autonomous payload tracking test")
    val objective: StateFlow<String> = _objective.asStateFlow()

    private val _maxAltitude = MutableStateFlow("120")
    val maxAltitude: StateFlow<String> = _maxAltitude.asStateFlow()

    private val _isCrashed = MutableStateFlow(false)
    val isCrashed: StateFlow<Boolean> = _isCrashed.asStateFlow()

    private val _crashDescription = MutableStateFlow("")
    val crashDescription: StateFlow<String> = _crashDescription.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * Fetches reports as soon as the ViewModel is created, so uiState leaves Loading without any
     * call from the screen.
     */
    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            // Reset to Loading on every call, including the reload after a successful submit, so
            // an earlier Success or Error is replaced while fetching.
            _uiState.value = FlightLogUiState.Loading
            val reportsResult = flightLogRepository.getFlightReports()
            // A failure without a localized message falls back to a fixed text, so Error.message
            // is never null.
            reportsResult
                .onSuccess { reports ->
                    _uiState.value = FlightLogUiState.Success(reports)
                }
                .onFailure { e ->
                    _uiState.value = FlightLogUiState.Error(e.localizedMessage ?: "Failed to load flight reports")
                }
        }
    }

    /**
     * Setters only store the value; nothing is validated or parsed until submitReport.
     */
    fun onPilotChanged(value: String) { _pilot.value = value }
    fun onUavModelChanged(value: String) { _uavModel.value = value }
    fun onLocationChanged(value: String) { _location.value = value }
    fun onTotalFlightTimeChanged(value: String) { _totalFlightTime.value = value }
    fun onNotesChanged(value: String) { _notes.value = value }
    fun onVoltageBeforeChanged(value: String) { _voltageBefore.value = value }
    fun onVoltageAfterChanged(value: String) { _voltageAfter.value = value }
    fun onWindSpeedChanged(value: String) { _windSpeed.value = value }
    fun onWindDirectionChanged(value: String) { _windDirection.value = value }
    fun onObjectiveChanged(value: String) { _objective.value = value }
    fun onMaxAltitudeChanged(value: String) { _maxAltitude.value = value }
    fun onIsCrashedChanged(value: Boolean) { _isCrashed.value = value }
    fun onCrashDescriptionChanged(value: String) { _crashDescription.value = value }

    /**
     * Restores form defaults for a new entry. Location becomes "Technopark Test Field" and wind
     * speed "2.5", whereas construction sets "Main Runway" and "3.2". It also clears isSubmitting.
     */
    fun startNewReport() {
        _pilot.value = ""
        _uavModel.value = UavVersions.DEFAULT_MODEL
        _location.value = "Technopark Test Field"
        _totalFlightTime.value = "15"
        _notes.value = ""
        _voltageBefore.value = "16.8"
        _voltageAfter.value = "14.8"
        _windSpeed.value = "2.5"
        _windDirection.value = "NE"
        _objective.value = "Autonomous payload tracking test"
        _maxAltitude.value = "120"
        _isCrashed.value = false
        _crashDescription.value = ""
        _isSubmitting.value = false
    }

    /**
     * Validates and builds the report synchronously, then submits on viewModelScope. A blank pilot
     * reports failure at once without launching anything, and the other callbacks run from the
     * coroutine after the repository returns.
     */
    fun submitReport(onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val pilotVal = _pilot.value
        val uavVal = _uavModel.value
        val locationVal = _location.value
        // Unparseable text falls back to defaults, so a bad number never blocks submission. For
        // example, time "abc" or "15.5" gives 0 because toIntOrNull rejects decimals, and voltages
        // fall back to 16.8 and 14.8.
        val timeVal = _totalFlightTime.value.toIntOrNull() ?: 0
        val vBeforeVal = _voltageBefore.value.toDoubleOrNull() ?: 16.8
        val vAfterVal = _voltageAfter.value.toDoubleOrNull() ?: 14.8
        val windSpeedVal = _windSpeed.value.toDoubleOrNull() ?: 2.5
        val altVal = _maxAltitude.value.toDoubleOrNull() ?: 120.0

        // Only the pilot is required, and isBlank also rejects whitespace-only text such as "  ".
        if (pilotVal.isBlank()) {
            onFailure("Pilot/Observer name cannot be empty")
            return
        }

        // Generate new report structure dynamically
        val batteryLog = BatteryLog(
            voltage_before = vBeforeVal,
            voltage_after = vAfterVal,
            charge_level_before_pct = 100
        )
        // Each report holds one flight numbered 1 with fixed takeoff and landing times; only the
        // duration, crash flag, crash text and battery come from the form. The crash text is
        // dropped when isCrashed is false, even if the field holds text.
        val flightLog = IndividualFlightLog(
            flight_number = 1,
            takeoff_time = "12:00",
            landing_time = "12:15",
            duration_minutes = timeVal,
            crashed = _isCrashed.value,
            crash_description = if (_isCrashed.value) _crashDescription.value else "",
            battery = batteryLog
        )
        // The same pilot is also sent as the single entry of operators.
        val newReport = FlightReportData(
            observer = pilotVal,
            operators = listOf(pilotVal),
            location = locationVal,
            uav_model = uavVal,
            objective = _objective.value,
            flights = listOf(flightLog),
            total_flight_time_minutes = timeVal,
            max_altitude_m = altVal,
            weather = WeatherLog(
                wind_speed_ms = windSpeedVal,
                wind_direction = _windDirection.value,
                notes = "Nominal test flight"
            ),
            uav_notes = _notes.value
        )

        // isSubmitting is true only while the repository call is suspended, and it is cleared
        // before either callback runs.
        viewModelScope.launch {
            _isSubmitting.value = true
            val result = flightLogRepository.submitFlightReport(newReport)
            _isSubmitting.value = false
            result
                .onSuccess {
                    // loadData launches its own coroutine, so onSuccess runs right after the
                    // reload starts, not after uiState holds the refreshed list.
                    loadData() // refresh list
                    onSuccess()
                }
                .onFailure { e ->
                    onFailure(e.localizedMessage ?: "Failed to submit flight report")
                }
        }
    }
}
