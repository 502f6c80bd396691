/*
 * Stores and loads UAV flight reports through one of two backends, picked on every call by
 * FirebaseService.isMockMode(). One backend is a JSON list kept under the "reports" key of a
 * private SharedPreferences file; the other is the Firestore collection "flight_reports".
 * getFlightReports reads the whole list: it seeds the local store with one sample report when
 * nothing is stored, and rewrites it once when legacy camelCase keys are found. The Firestore
 * reader rebuilds each document field by field with defaults. submitFlightReport stamps the report
 * with an id, the signed-in user's email and the time, then either prepends it to the local list
 * (read through getFlightReports) or adds it as a new Firestore document. The reader and writer
 * use the same snake_case keys, so a new field has to be added to both maps.
 */
package com.example.flankeruav.data

import android.content.Context

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query

import kotlinx.coroutines.tasks.await
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

import java.util.Date
import java.util.UUID

class DefaultFlightLogRepository(
    private val context: Context,
    private val authRepository: AuthRepository
) : FlightLogRepository {

    /**
     * Local store used only in mock mode. The single key "reports" holds the entire list as one
     * JSON array, so every write replaces the whole list rather than one entry.
     */
    private val sharedPrefs = context.getSharedPreferences("mock_flights", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets stored JSON with keys the model no longer has still decode.
     * coerceInputValues turns a null sent for a non-null property into that property's default.
     * encodeDefaults writes every property, even at its default, so the stored JSON always carries
     * the current snake_case names and is not caught by the legacy check again.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
    }

    /**
     * Sample report written to an empty local store. Its dateMs and submittedAtMs are 86400000 ms
     * (24 hours) before this repository was built, so the sample sorts as a day-old report.
     */
    private val defaultMockLog = FlightReportData(
        id = "mock-flight-1",
        observer = "Ali Demir",
        dateMs = System.currentTimeMillis() - 86400000L,
        location = "Technopark Test Field",
        operators = listOf("Ali Demir", "Can Ozturk"),
        flight_count = 1,
        uav_model = UavVersions.DEFAULT_MODEL,
        drones = listOf(FlightDrone(number = 1, name = "Drone 1")),
        flight_modes_used = listOf("Manual", "FBWA", "AUTO"),
        waypoints_used = true,
        weather = WeatherLog(wind_speed_ms = 2.5, wind_direction = "NE", temp_min_c = 22.0, temp_max_c = 26.0, humidity = "45%", visibility = "10km", notes = "Clear sky"),
        objective = "Autopilot stabilization and payload tracking test",
        planned_vs_actual_route = "Standard test path - followed exactly",
        flights = listOf(
            IndividualFlightLog(flight_number = 1, drone_number = 1, takeoff_time = "14:15", landing_time = "14:37", duration_minutes = 22, total_weight_kg = 2.4, crashed = false, battery = BatteryLog(type = "Li-ion", brand = "Molicel", voltage_before = 16.8, voltage_after = 14.9, charge_level_before_pct = 100))
        ),
        total_flight_time_minutes = 22,
        max_altitude_m = 120.0,
        max_speed = "24.5 m/s",
        avg_speed = "14.2 m/s",
        gps_performance = "Good (3D Fix)",
        power_consumption = "Optimal",
        landing_accuracy = "Excellent (inside NFZ)",
        submittedBy = "engineer@test-team.example",
        submittedAtMs = System.currentTimeMillis() - 86400000L,
        behaved_as_expected = true
    )

    /**
     * Returns every report, or Result.failure carrying any exception thrown while reading, parsing
     * or querying. In mock mode the call can also write to the store, seeding it or migrating it,
     * so even a plain read may change what is stored.
     */
    override suspend fun getFlightReports(): Result<List<FlightReportData>> {
        return try {
            if (FirebaseService.isMockMode()) {
                val stored = sharedPrefs.getString("reports", null)
                // Reports saved with legacy field names are migrated to the current format. The
                // pilot key needs its quotes and colon, since a bare pilot is also in pilot_feedback.
                val isOldFormat = stored != null && (stored.contains("uavModel") || stored.contains("flightNumber") || stored.contains("\"pilot\":"))
                // Nothing stored yet: the one-item sample list is written and returned at once, so
                // later reads take the decode branch.
                val reports = if (stored == null) {
                    val defaultList = listOf(defaultMockLog)
                    sharedPrefs.edit().putString("reports", json.encodeToString(ListSerializer(FlightReportData.serializer()), defaultList)).apply()
                    defaultList
                } else if (isOldFormat) {
                    // jsonArray throws when the stored text is not a JSON array; the catch below
                    // turns that into a failure instead of a crash.
                    val array = json.parseToJsonElement(stored).jsonArray
                    // Each legacy entry is rebuilt from a fixed subset of keys, and any field not
                    // named here takes the FlightReportData constructor default. For each field
                    // the current key is tried before the legacy one, except notes, where "notes"
                    // wins over "uav_notes". An entry with no id gets a random UUID, and one with
                    // no dateMs gets the current time.
                    val parsed = array.map { element ->
                        val obj = element.jsonObject
                        FlightReportData(
                            observer = obj["observer"]?.jsonPrimitive?.content ?: obj["pilot"]?.jsonPrimitive?.content ?: "",
                            uav_model = obj["uav_model"]?.jsonPrimitive?.content ?: obj["uavModel"]?.jsonPrimitive?.content ?: UavVersions.DEFAULT_MODEL,
                            total_flight_time_minutes = obj["total_flight_time_minutes"]?.jsonPrimitive?.intOrNull ?: obj["totalFlightTimeMinutes"]?.jsonPrimitive?.intOrNull ?: 0,
                            location = obj["location"]?.jsonPrimitive?.content ?: "",
                            uav_notes = obj["notes"]?.jsonPrimitive?.content ?: obj["uav_notes"]?.jsonPrimitive?.content ?: "",
                            dateMs = obj["dateMs"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
                            id = obj["id"]?.jsonPrimitive?.content ?: UUID.randomUUID().toString(),
                            weather = WeatherLog(
                                wind_speed_ms = obj["weather"]?.jsonObject?.get("wind_speed_ms")?.jsonPrimitive?.doubleOrNull
                                    ?: obj["weather"]?.jsonObject?.get("windSpeedMs")?.jsonPrimitive?.doubleOrNull ?: 0.0
                            ),
                            flights = obj["flights"]?.jsonArray?.map { fObj ->
                                val fo = fObj.jsonObject
                                // Nested flights are migrated the same way: flight_number falls
                                // back to 1, crashed to false, and each missing voltage to 0.0.
                                // Only the voltages are carried into the rebuilt BatteryLog.
                                IndividualFlightLog(
                                    flight_number = fo["flight_number"]?.jsonPrimitive?.intOrNull ?: fo["flightNumber"]?.jsonPrimitive?.intOrNull ?: 1,
                                    crashed = fo["crashed"]?.jsonPrimitive?.booleanOrNull ?: false,
                                    crash_description = fo["crash_description"]?.jsonPrimitive?.content ?: fo["crashDescription"]?.jsonPrimitive?.content ?: "",
                                    battery = BatteryLog(
                                        voltage_before = fo["battery"]?.jsonObject?.get("voltage_before")?.jsonPrimitive?.doubleOrNull ?: fo["battery"]?.jsonObject?.get("voltageBefore")?.jsonPrimitive?.doubleOrNull ?: 0.0,
                                        voltage_after = fo["battery"]?.jsonObject?.get("voltage_after")?.jsonPrimitive?.doubleOrNull ?: fo["battery"]?.jsonObject?.get("voltageAfter")?.jsonPrimitive?.doubleOrNull ?: 0.0
                                    )
                                )
                            } ?: emptyList()
                        )
                    }
                    // The migrated list is saved right away in the current format, so the
                    // conversion, including any random ids it assigned, happens once and stays
                    // stable on later reads.
                    sharedPrefs.edit().putString("reports", json.encodeToString(ListSerializer(FlightReportData.serializer()), parsed)).apply()
                    parsed
                } else {
                    // Normal path for data already in the current format; a decoding error
                    // propagates to the catch.
                    json.decodeFromString(ListSerializer(FlightReportData.serializer()), stored)
                }
                // Sorted newest first by dateMs in every local branch, whatever order the list was
                // stored in. For example, dates 100, 300 and 200 come back as 300, 200, 100.
                Result.success(reports.sortedByDescending { it.dateMs })
            } else {
                // A missing Firestore instance is thrown as an exception so that it becomes a
                // failed Result rather than an empty list.
                val db = FirebaseService.getFirestore() ?: throw IllegalStateException("Firestore not initialized")
                // Ordering happens on the server by the "date" Timestamp. A document that lacks
                // "date" is excluded by Firestore's orderBy, so it never reaches the current-time
                // fallback below.
                val snapshot = db.collection("flight_reports")
                    .orderBy("date", Query.Direction.DESCENDING)
                    .get()
                    .await()

                // Each document is mapped defensively: a null data map becomes empty, so a
                // document with no fields still yields a report in which every value is a default.
                val reports = snapshot.documents.map { doc ->
                    val map = doc.data ?: emptyMap<String, Any>()

                    // Timestamps are turned into epoch milliseconds. A missing or not-yet-resolved
                    // timestamp falls back to the current time, which makes such a report look
                    // freshly dated.
                    val ts = doc.getTimestamp("date")
                    val longDate = ts?.toDate()?.time ?: System.currentTimeMillis()

                    val tsSubmitted = doc.getTimestamp("submitted_at")
                    val longSub = tsSubmitted?.toDate()?.time ?: System.currentTimeMillis()

                    // Numbers are matched by the type Firestore returns on read: whole numbers
                    // come back as Long and are narrowed with toInt(), while floating values come
                    // back as Double. A value of any other type, or an array item that is not a
                    // map, takes the default given here.
                    val flightsList = (map["flights"] as? List<*>)?.map { item ->
                        val fMap = item as? Map<String, Any>
                        val batMap = fMap?.get("battery") as? Map<String, Any>
                        // Several defaults here are non-empty strings ("Balanced", "Hand Launch",
                        // "Belly Land", "Li-Po 5000mah", "Good"), so a missing field reads back as
                        // that value, not as blank.
                        IndividualFlightLog(
                            flight_number = (fMap?.get("flight_number") as? Long)?.toInt() ?: 1,
                            drone_number = (fMap?.get("drone_number") as? Long)?.toInt() ?: 1,
                            takeoff_time = fMap?.get("takeoff_time")?.toString() ?: "",
                            landing_time = fMap?.get("landing_time")?.toString() ?: "",
                            duration_minutes = (fMap?.get("duration_minutes") as? Long)?.toInt() ?: 0,
                            total_weight_kg = (fMap?.get("total_weight_kg") as? Double) ?: 0.0,
                            empty_weight_kg = (fMap?.get("empty_weight_kg") as? Double) ?: 0.0,
                            battery_weight_kg = (fMap?.get("battery_weight_kg") as? Double) ?: 0.0,
                            cg_location_mm = (fMap?.get("cg_location_mm") as? Double) ?: 0.0,
                            cg_status = fMap?.get("cg_status")?.toString() ?: "Balanced",
                            payload_weight_kg = (fMap?.get("payload_weight_kg") as? Double) ?: 0.0,
                            payload_type = fMap?.get("payload_type")?.toString() ?: "",
                            launch_method = fMap?.get("launch_method")?.toString() ?: "Hand Launch",
                            landing_method = fMap?.get("landing_method")?.toString() ?: "Belly Land",
                            crashed = (fMap?.get("crashed") as? Boolean) ?: false,
                            crash_description = fMap?.get("crash_description")?.toString() ?: "",
                            battery = BatteryLog(
                                type = batMap?.get("type")?.toString() ?: "Li-Po 5000mah",
                                brand = batMap?.get("brand")?.toString() ?: "",
                                voltage_before = (batMap?.get("voltage_before") as? Double) ?: 0.0,
                                voltage_after = (batMap?.get("voltage_after") as? Double) ?: 0.0,
                                charge_level_before_pct = (batMap?.get("charge_level_before_pct") as? Long)?.toInt() ?: 100,
                                propeller_condition_before = batMap?.get("propeller_condition_before")?.toString() ?: "Good",
                                propeller_condition_after = batMap?.get("propeller_condition_after")?.toString() ?: "Good"
                            )
                        )
                    } ?: emptyList()

                    // With no weather map the WeatherLog constructor defaults apply. With a map
                    // present, a missing visibility becomes "Clear" and the other missing values
                    // become empty or 0.0.
                    val weatherMap = map["weather"] as? Map<String, Any>
                    val weather = if (weatherMap != null) {
                        WeatherLog(
                            wind_speed_ms = (weatherMap["wind_speed_ms"] as? Double) ?: 0.0,
                            wind_direction = weatherMap["wind_direction"]?.toString() ?: "",
                            temp_min_c = (weatherMap["temp_min_c"] as? Double) ?: 0.0,
                            temp_max_c = (weatherMap["temp_max_c"] as? Double) ?: 0.0,
                            humidity = weatherMap["humidity"]?.toString() ?: "",
                            visibility = weatherMap["visibility"]?.toString() ?: "Clear",
                            notes = weatherMap["notes"]?.toString() ?: ""
                        )
                    } else WeatherLog()

                    // A missing drones array becomes a single drone numbered 1 named "Drone 1",
                    // while an item without a name inside an existing array is named "Drone". An
                    // empty array stays empty.
                    val dronesList = (map["drones"] as? List<*>)?.map { item ->
                        val dMap = item as? Map<String, Any>
                        FlightDrone(
                            number = (dMap?.get("number") as? Long)?.toInt() ?: 1,
                            name = dMap?.get("name")?.toString() ?: "Drone"
                        )
                    } ?: listOf(FlightDrone(1, "Drone 1"))

                    // The report id is the Firestore document id, not a stored field, because the
                    // writer never stores an id key. Most booleans default to false, but
                    // behaved_as_expected defaults to true, and mission_success stays null when it
                    // is absent or not a Boolean. Firestore's submitted_by is read into
                    // submittedBy.
                    FlightReportData(
                        id = doc.id,
                        observer = map["observer"]?.toString() ?: "",
                        dateMs = longDate,
                        location = map["location"]?.toString() ?: "",
                        operators = (map["operators"] as? List<*>)?.map { it.toString() } ?: emptyList(),
                        flight_count = (map["flight_count"] as? Long)?.toInt() ?: 1,
                        weather = weather,
                        objective = map["objective"]?.toString() ?: "",
                        planned_vs_actual_route = map["planned_vs_actual_route"]?.toString() ?: "",
                        flight_modes_used = (map["flight_modes_used"] as? List<*>)?.map { it.toString() } ?: emptyList(),
                        waypoints_used = (map["waypoints_used"] as? Boolean) ?: false,
                        waypoints_notes = map["waypoints_notes"]?.toString() ?: "",
                        uav_model = map["uav_model"]?.toString() ?: UavVersions.DEFAULT_MODEL,
                        drones = dronesList,
                        uav_notes = map["uav_notes"]?.toString() ?: "",
                        firmware_version = map["firmware_version"]?.toString() ?: "",
                        telemetry_system = map["telemetry_system"]?.toString() ?: "",
                        flights = flightsList,
                        total_flight_time_minutes = (map["total_flight_time_minutes"] as? Long)?.toInt() ?: 0,
                        max_altitude_m = (map["max_altitude_m"] as? Double) ?: 0.0,
                        max_speed = map["max_speed"]?.toString() ?: "",
                        avg_speed = map["avg_speed"]?.toString() ?: "",
                        gps_performance = map["gps_performance"]?.toString() ?: "",
                        power_consumption = map["power_consumption"]?.toString() ?: "",
                        landing_accuracy = map["landing_accuracy"]?.toString() ?: "",
                        flight_deviations = map["flight_deviations"]?.toString() ?: "",
                        behaved_as_expected = (map["behaved_as_expected"] as? Boolean) ?: true,
                        sensor_malfunctions = map["sensor_malfunctions"]?.toString() ?: "",
                        motor_propeller_issues = map["motor_propeller_issues"]?.toString() ?: "",
                        power_battery_issues = map["power_battery_issues"]?.toString() ?: "",
                        navigation_gps_issues = map["navigation_gps_issues"]?.toString() ?: "",
                        rc_gcs_errors = map["rc_gcs_errors"]?.toString() ?: "",
                        failsafe_activations = map["failsafe_activations"]?.toString() ?: "",
                        other_incidents = map["other_incidents"]?.toString() ?: "",
                        emergency_or_crash_description = map["emergency_or_crash_description"]?.toString() ?: "",
                        is_emergency = (map["is_emergency"] as? Boolean) ?: false,
                        log_file_names = map["log_file_names"]?.toString() ?: "",
                        log_observations = map["log_observations"]?.toString() ?: "",
                        log_errors_warnings = map["log_errors_warnings"]?.toString() ?: "",
                        vibrations_imu_health = map["vibrations_imu_health"]?.toString() ?: "",
                        gps_signal_accuracy = map["gps_signal_accuracy"]?.toString() ?: "",
                        battery_voltage_drops = map["battery_voltage_drops"]?.toString() ?: "",
                        changes_needed = map["changes_needed"]?.toString() ?: "",
                        maintenance_tasks = map["maintenance_tasks"]?.toString() ?: "",
                        repairs_needed = (map["repairs_needed"] as? Boolean) ?: false,
                        repairs_description = map["repairs_description"]?.toString() ?: "",
                        software_adjustments = map["software_adjustments"]?.toString() ?: "",
                        next_flight_adjustments = map["next_flight_adjustments"]?.toString() ?: "",
                        mission_success = map["mission_success"] as? Boolean,
                        pilot_feedback = map["pilot_feedback"]?.toString() ?: "",
                        lessons_learned = map["lessons_learned"]?.toString() ?: "",
                        improvements_next = map["improvements_next"]?.toString() ?: "",
                        created_by = map["created_by"]?.toString() ?: "",
                        checklist_ids = (map["checklist_ids"] as? List<*>)?.map { it.toString() } ?: emptyList(),
                        submittedBy = map["submitted_by"]?.toString() ?: "",
                        submittedAtMs = longSub
                    )
                }
                // No sort here, because the query already returned documents in descending date
                // order.
                Result.success(reports)
            }
        } catch (e: Exception) {
            // Any exception from either branch is returned as a failure instead of being thrown to
            // the caller.
            Result.failure(e)
        }
    }

    /**
     * Returns the id the report can be found under afterwards: the local id in mock mode, or the
     * Firestore-generated document id otherwise.
     */
    override suspend fun submitFlightReport(report: FlightReportData): Result<String> {
        // The submitter is the email of the user held in authRepository at call time; with no
        // user, or a user without an email, the report is marked "Unknown Operator".
        val currentUser = authRepository.currentUser.value
        val currentUserEmail = currentUser?.email ?: "Unknown Operator"
        // Only an exactly empty id is replaced with a random UUID; any other caller-supplied id is
        // kept as it is.
        val reportId = report.id.ifEmpty { UUID.randomUUID().toString() }

        // submittedBy and submittedAtMs always overwrite whatever the caller set.
        val enrichedReport = report.copy(
            id = reportId,
            submittedBy = currentUserEmail,
            submittedAtMs = System.currentTimeMillis()
        )

        // The mock branch sits outside a try, so an exception from encoding or editing preferences
        // reaches the caller instead of becoming Result.failure.
        if (FirebaseService.isMockMode()) {
            // Reading through getFlightReports means an empty or legacy store is seeded or
            // migrated first, so the new report joins a list that is already in the current
            // format.
            val reportsRes = getFlightReports()
            val reports = (reportsRes.getOrNull() ?: emptyList()).toMutableList()
            // Inserted at the front, though the next read sorts by dateMs anyway, so the position
            // only affects the raw stored order.
            reports.add(0, enrichedReport)
            // The whole list, including the new entry, is re-encoded and replaces the stored
            // value; apply() writes to disk asynchronously.
            sharedPrefs.edit().putString("reports", json.encodeToString(ListSerializer(FlightReportData.serializer()), reports)).apply()
            return Result.success(enrichedReport.id)
        } else {
            // Every Firestore step, including the null-instance check, is inside this try, so
            // failures return Result.failure.
            return try {
                val db = FirebaseService.getFirestore() ?: throw IllegalStateException("Firestore not initialized")
                
                // Each flight becomes a nested map whose keys match those read back by
                // getFlightReports; Kotlin Ints are stored as Firestore integers and read back as
                // Long.
                val flightsList = enrichedReport.flights.map { f ->
                    hashMapOf(
                        "flight_number" to f.flight_number,
                        "drone_number" to f.drone_number,
                        "takeoff_time" to f.takeoff_time,
                        "landing_time" to f.landing_time,
                        "duration_minutes" to f.duration_minutes,
                        "total_weight_kg" to f.total_weight_kg,
                        "empty_weight_kg" to f.empty_weight_kg,
                        "battery_weight_kg" to f.battery_weight_kg,
                        "cg_location_mm" to f.cg_location_mm,
                        "cg_status" to f.cg_status,
                        "payload_weight_kg" to f.payload_weight_kg,
                        "payload_type" to f.payload_type,
                        "launch_method" to f.launch_method,
                        "landing_method" to f.landing_method,
                        "crashed" to f.crashed,
                        "crash_description" to f.crash_description,
                        "battery" to hashMapOf(
                            "type" to f.battery.type,
                            "brand" to f.battery.brand,
                            "voltage_before" to f.battery.voltage_before,
                            "voltage_after" to f.battery.voltage_after,
                            "charge_level_before_pct" to f.battery.charge_level_before_pct,
                            "propeller_condition_before" to f.battery.propeller_condition_before,
                            "propeller_condition_after" to f.battery.propeller_condition_after
                        )
                    )
                }

                // Weather is stored as one nested map, matching the weatherMap lookup in the
                // reader.
                val weatherMap = hashMapOf(
                    "wind_speed_ms" to enrichedReport.weather.wind_speed_ms,
                    "wind_direction" to enrichedReport.weather.wind_direction,
                    "temp_min_c" to enrichedReport.weather.temp_min_c,
                    "temp_max_c" to enrichedReport.weather.temp_max_c,
                    "humidity" to enrichedReport.weather.humidity,
                    "visibility" to enrichedReport.weather.visibility,
                    "notes" to enrichedReport.weather.notes
                )

                // Drones are stored as a list of small maps with number and name only.
                val dronesList = enrichedReport.drones.map { d ->
                    hashMapOf(
                        "number" to d.number,
                        "name" to d.name
                    )
                }

                // submitted_at uses the server clock, so the client-side submittedAtMs set above is
                // not stored in Firestore.
                val docMap = hashMapOf(
                    "observer" to enrichedReport.observer,
                    "date" to Timestamp(Date(enrichedReport.dateMs)),
                    "location" to enrichedReport.location,
                    "operators" to enrichedReport.operators,
                    "flight_count" to enrichedReport.flight_count,
                    "weather" to weatherMap,
                    "objective" to enrichedReport.objective,
                    "planned_vs_actual_route" to enrichedReport.planned_vs_actual_route,
                    "flight_modes_used" to enrichedReport.flight_modes_used,
                    "waypoints_used" to enrichedReport.waypoints_used,
                    "waypoints_notes" to enrichedReport.waypoints_notes,
                    "uav_model" to enrichedReport.uav_model,
                    "drones" to dronesList,
                    "uav_notes" to enrichedReport.uav_notes,
                    "firmware_version" to enrichedReport.firmware_version,
                    "telemetry_system" to enrichedReport.telemetry_system,
                    "flights" to flightsList,
                    "total_flight_time_minutes" to enrichedReport.total_flight_time_minutes,
                    "max_altitude_m" to enrichedReport.max_altitude_m,
                    "max_speed" to enrichedReport.max_speed,
                    "avg_speed" to enrichedReport.avg_speed,
                    "gps_performance" to enrichedReport.gps_performance,
                    "power_consumption" to enrichedReport.power_consumption,
                    "landing_accuracy" to enrichedReport.landing_accuracy,
                    "flight_deviations" to enrichedReport.flight_deviations,
                    "behaved_as_expected" to enrichedReport.behaved_as_expected,
                    "sensor_malfunctions" to enrichedReport.sensor_malfunctions,
                    "motor_propeller_issues" to enrichedReport.motor_propeller_issues,
                    "power_battery_issues" to enrichedReport.power_battery_issues,
                    "navigation_gps_issues" to enrichedReport.navigation_gps_issues,
                    "rc_gcs_errors" to enrichedReport.rc_gcs_errors,
                    "failsafe_activations" to enrichedReport.failsafe_activations,
                    "other_incidents" to enrichedReport.other_incidents,
                    "emergency_or_crash_description" to enrichedReport.emergency_or_crash_description,
                    "is_emergency" to enrichedReport.is_emergency,
                    "log_file_names" to enrichedReport.log_file_names,
                    "log_observations" to enrichedReport.log_observations,
                    "log_errors_warnings" to enrichedReport.log_errors_warnings,
                    "vibrations_imu_health" to enrichedReport.vibrations_imu_health,
                    "gps_signal_accuracy" to enrichedReport.gps_signal_accuracy,
                    "battery_voltage_drops" to enrichedReport.battery_voltage_drops,
                    "changes_needed" to enrichedReport.changes_needed,
                    "maintenance_tasks" to enrichedReport.maintenance_tasks,
                    "repairs_needed" to enrichedReport.repairs_needed,
                    "repairs_description" to enrichedReport.repairs_description,
                    "software_adjustments" to enrichedReport.software_adjustments,
                    "next_flight_adjustments" to enrichedReport.next_flight_adjustments,
                    "mission_success" to enrichedReport.mission_success,
                    "pilot_feedback" to enrichedReport.pilot_feedback,
                    "lessons_learned" to enrichedReport.lessons_learned,
                    "improvements_next" to enrichedReport.improvements_next,
                    "created_by" to enrichedReport.created_by,
                    "checklist_ids" to enrichedReport.checklist_ids,
                    "submitted_by" to enrichedReport.submittedBy,
                    "submitted_at" to FieldValue.serverTimestamp()
                )

                // add() lets Firestore generate the document id, so reportId from above is neither
                // stored nor returned here; the generated id is what the reader later exposes as
                // the report id.
                val docRef = db.collection("flight_reports").add(docMap).await()
                // The returned id is the new document's id, which is also what getFlightReports
                // will report for this entry.
                Result.success(docRef.id)
            } catch (e: Exception) {
                // Query, network and write errors from Firestore are returned to the caller as a
                // failed Result.
                Result.failure(e)
            }
        }
    }
}
