/*
 * UI tests for flight reports. They sign in, open the flight-log list from the dashboard, fill in
 * the new-report form, submit it and check the list, then leave and reopen the list to confirm the
 * report was kept. The list starts with one seeded report, so the count moves from 1 to 2. A
 * second test shows that a whitespace-only pilot is refused with a message and the count stays at
 * 1.
 */
package com.example.flankeruav.ui.flights

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.flankeruav.MainActivity
import com.example.flankeruav.saveScreen
import com.example.flankeruav.signIn
import com.example.flankeruav.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlightLogFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the seeded report's observer line, so callers act only once the list has loaded.
     */
    private fun openFlightLogs() {
        rule.onNodeWithText("FLIGHT LOGS").performScrollTo().performClick()
        rule.waitForText("OBSERVER: Ali Demir")
    }

    /**
     * performTextReplacement clears the field first, so the field ends up holding exactly the
     * given text even if it started with a value.
     */
    private fun type(label: String, text: String) =
        rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)

    private fun transmit() {
        rule.onNodeWithText("TRANSMIT FLIGHT REPORT").performClick()
    }

    /**
     * Waits for each line of the new report. The typed 42 and 350 show as "42 MIN" and "350.0", so
     * altitude is shown as a decimal.
     */
    private fun assertNewReportShown() {
        rule.waitForText("OBSERVER: Zed Kaya")
        rule.waitForText("UAV: DragonFly E1.3")
        rule.waitForText("FLIGHT TIME: 42 MIN // MAX ALT: 350.0")
        rule.waitForText("OBJECTIVE: Loiter endurance run")
        rule.waitForText("CRASH: Prop strike on landing")
        rule.waitForText("FLIGHT_REPORTS // 2 LOGGED")
    }

    @Test
    fun recordedReportShowsInListAndAfterReopening() {
        rule.signIn()
        openFlightLogs()
        rule.waitForText("OBJECTIVE: Autopilot stabilization and payload tracking test")
        rule.saveScreen("flight-log-list-seeded")
        rule.onNodeWithText("NEW FLIGHT REPORT").performClick()
        rule.waitForText("RECORD FLIGHT REPORT")
        type("OPERATIVE FLIGHT PILOT (ID OR CALLSIGN)", "Zed Kaya")
        // Picks a model variant, which the list then shows as the full UAV model name.
        rule.onNodeWithText("E1.3").performScrollTo().performClick()
        type("FLIGHT TIME", "42")
        type("MAX ALTITUDE (FT)", "350")
        type("FLIGHT MISSION OBJECTIVE / PATTERN", "Loiter endurance run")
        // The incident description field is typed into only after the nominal option is clicked.
        rule.onNodeWithText("NO INCIDENT / FLIGHT NOMINAL").performScrollTo().performClick()
        type("DETAILED INCIDENT / CRASH ANALYSIS REPORTED", "Prop strike on landing")
        rule.saveScreen("flight-log-form")
        transmit()
        assertNewReportShown()
        rule.saveScreen("flight-log-list-new")
        // Back is sent through the dispatcher on the UI thread and returns to the dashboard.
        // Reopening the list must still show the report, so it was not held only in that screen's
        // state.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("NEXT MISSION COUNTDOWN")
        openFlightLogs()
        assertNewReportShown()
    }

    @Test
    fun blankPilotIsRefusedAndNothingStored() {
        rule.signIn()
        openFlightLogs()
        rule.onNodeWithText("NEW FLIGHT REPORT").performClick()
        // Two spaces are not empty text, so the refusal shows that a blank check applies before
        // the report is sent.
        type("OPERATIVE FLIGHT PILOT (ID OR CALLSIGN)", "  ")
        transmit()
        rule.waitForText("Pilot/Observer name cannot be empty")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // The count still reads 1, so the refused report was not stored.
        rule.waitForText("FLIGHT_REPORTS // 1 LOGGED")
    }
}
