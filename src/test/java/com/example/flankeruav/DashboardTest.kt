package com.example.flankeruav

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.espresso.Espresso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTelemetryCountdownAndOperator() {
        rule.signIn("ENGINEER")
        // Simulated values: no rotation sensor, GPS fix or battery broadcast under Robolectric.
        for (label in listOf("ROLL", "PITCH", "YAW", "ALTITUDE", "SPEED", "BATTERY")) rule.waitForText(label)
        for (value in listOf("-?\\d+\\.\\d°", "[+-]\\d+\\.\\d°", "\\d+\\.\\d M", "\\d+\\.\\d M/S", "\\d+%")) {
            val regex = Regex(value)
            rule.waitUntil(10_000) {
                rule.onAllNodes(SemanticsMatcher("matches $value") { node ->
                    node.config.getOrNull(SemanticsProperties.Text)?.any { regex.matches(it.text) } == true
                }).fetchSemanticsNodes().isNotEmpty()
            }
        }
        rule.waitForText("Autonomous Survey Test (MOCK)")
        rule.waitForText("DAYS")
        rule.waitForText("OPERATOR: engineer")
        rule.waitForText("ROLE: ENGINEER")
        println("Dashboard: " + rule.saveScreen("dashboard").absolutePath)
    }

    @Test
    fun moduleButtonsOpenTheirScreensAndBackReturns() {
        rule.signIn()
        val modules = listOf(
            "CHECKLISTS" to "CHECKLIST HUB",
            "FLIGHT LOGS" to "MISSION FLIGHT REPORT ARCHIVE",
            "INVENTORY" to "INVENTORY LOG",
            "3D PRINTING" to "3D PRINT LAB"
        )
        for ((button, title) in modules) {
            rule.onNodeWithText(button).performScrollTo().performClick()
            rule.waitForText(title)
            rule.waitUntil(10_000) { rule.onAllNodesWithText("NEXT MISSION COUNTDOWN").fetchSemanticsNodes().isEmpty() }
            Espresso.pressBack()
            rule.waitForText("NEXT MISSION COUNTDOWN")
        }
    }
}
