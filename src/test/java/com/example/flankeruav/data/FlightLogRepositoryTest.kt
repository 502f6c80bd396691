/*
 * Checks that DefaultFlightLogRepository reads a report saved in an older JSON shape and maps
 * every field into the current model. It then checks that the report is saved again in a form that
 * a second read returns unchanged. The test seeds the old JSON into SharedPreferences, builds the
 * repository and reads twice. Robolectric supplies a real application Context and
 * SharedPreferences, and runBlocking runs the suspend reads on the test thread.
 */
package com.example.flankeruav.data

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlightLogRepositoryTest {
    @Test
    fun legacyReportIsMigratedOnceAndKept() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The old shape uses camelCase keys with nested weather and battery objects. Each key must
        // land in a differently named current field, for example pilot to observer, notes to
        // uav_notes and windSpeedMs to weather.wind_speed_ms.
        val old = """[{"id":"old-1","pilot":"Eren Yilmaz","uavModel":"DragonFly E1","totalFlightTimeMinutes":18,
            "location":"North Field","notes":"Old note","dateMs":1700000000000,"weather":{"windSpeedMs":4.5},
            "flights":[{"flightNumber":2,"crashed":true,"crashDescription":"Motor cut","battery":{"voltageBefore":16.7,"voltageAfter":14.6}}]}]"""
        // commit() writes synchronously, so the old JSON is stored under "reports" before the
        // repository is constructed and reads it.
        context.getSharedPreferences("mock_flights", Context.MODE_PRIVATE).edit().putString("reports", old).commit()
        val repo = DefaultFlightLogRepository(context, DefaultAuthRepository())
        // single() also fails if migration yields more than one report, for example if the old
        // entry were kept next to its migrated copy.
        val migrated = repo.getFlightReports().getOrThrow().single()
        // Comparing one list of mixed values shows every mismatched field in a single diff. For
        // equals to pass, 18 must stay an Int, the time must be a Long and 4.5 must stay a Double.
        assertEquals(
            listOf("old-1", "Eren Yilmaz", "DragonFly E1", 18, "North Field", "Old note", 1700000000000L, 4.5),
            with(migrated) { listOf(id, observer, uav_model, total_flight_time_minutes, location, uav_notes, dateMs, weather.wind_speed_ms) }
        )
        assertEquals(
            IndividualFlightLog(flight_number = 2, crashed = true, crash_description = "Motor cut", battery = BatteryLog(voltage_before = 16.7, voltage_after = 14.6)),
            migrated.flights.single()
        )
        // Stored back in the current format, so the next read returns the same report.
        assertEquals(migrated, repo.getFlightReports().getOrThrow().single())
    }
}
