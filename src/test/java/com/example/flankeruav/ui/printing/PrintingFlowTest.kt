/*
 * UI tests for the printing screen, reached from the dashboard's module button. They check the
 * seeded parts and the assembly centre of gravity, adding a part, changing a part's status and
 * actual weight, deleting a part, saving the CG configuration, and the notify message. Each test
 * signs in, opens the screen and waits for the queue heading before acting.
 */
package com.example.flankeruav.ui.printing

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.flankeruav.MainActivity
import com.example.flankeruav.saveScreen
import com.example.flankeruav.signIn
import com.example.flankeruav.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The 3D printing jobs, from the dashboard's module button as a person would reach them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintingFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the queue heading, so finders do not run against the dashboard.
     */
    private fun openPrinting() {
        rule.onNodeWithText("3D PRINTING").performScrollTo().performClick()
        rule.waitForText("PRINT_QUEUE")
    }

    /**
     * The tall screen qualifier keeps every seeded part composed, since assertExists here is used
     * without scrolling.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    fun seededPartsAndAssemblyCgShow() {
        rule.signIn()
        openPrinting()
        listOf("Fuselage Nose Core", "Left Wing Rib Set", "Right Wing Rib Set", "Tail Boom Mounts", "Canopy Hatch cover")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // Weight-averaged Y over the seed: actual weights where weighed, designed ones otherwise.
        rule.onAllNodesWithText("-28.4").assertCountEquals(2) // assembly, and delta to the 0.0 target
        rule.saveScreen("printing")
    }

    @Test
    fun addedPartShows() {
        rule.signIn()
        openPrinting()
        rule.onNodeWithContentDescription("NEW PART").performClick()
        rule.onNodeWithText("PART NAME").performTextInput("Winglet Tip")
        rule.onNodeWithText("PRINTER").performTextInput("Prusa MK4")
        rule.onNodeWithText("DESIGN G").performTextInput("30")
        rule.saveScreen("printing-add")
        rule.onNodeWithText("ADD PART").performScrollTo().performClick()
        // Both matchers must hold on one node, which ties the weight text to this part's card and
        // not to another part.
        rule.onNode(hasText("Winglet Tip") and hasText("DESIGN 30.0 G", substring = true)).assertExists()
    }

    @Test
    fun statusWeightChangeAndDeleteShow() {
        rule.signIn()
        openPrinting()
        // Clicking the part opens its editor. The status is matched as a selectable node, so the
        // COMPLETED option is clicked rather than some other text.
        rule.onNodeWithText("Tail Boom Mounts").performScrollTo().performClick()
        rule.onNode(hasText("COMPLETED") and isSelectable()).performScrollTo().performClick()
        rule.onNode(hasText("Tail Boom Mounts") and hasText("COMPLETED")).assertExists()
        // The actual weight text is replaced, and SET applies it, after which the card shows
        // "ACTUAL 66.5 G".
        rule.onNodeWithText("ACTUAL WEIGHT (G)").performTextReplacement("66.5")
        rule.onNodeWithText("SET").performClick()
        rule.onNode(hasText("Tail Boom Mounts") and hasText("ACTUAL 66.5 G", substring = true)).assertExists()
        rule.saveScreen("printing-edit")
        // After deletion no node with the part's name may remain.
        rule.onNodeWithText("DELETE PART").performScrollTo().performClick()
        rule.onNodeWithText("Tail Boom Mounts").assertDoesNotExist()
    }

    @Test
    fun savedCgConfigShowsAfterReopen() {
        rule.signIn()
        openPrinting()
        // Sets the reference name and target X, saves, then leaves through Back and reopens, so
        // the shown values must have been kept.
        rule.onNodeWithText("REFERENCE POINT").performTextReplacement("Motor Mount")
        rule.onNodeWithText("TARGET X").performTextReplacement("12.5")
        rule.onNodeWithText("SAVE CG CONFIG").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        openPrinting()
        rule.onNodeWithText("REFERENCE: Motor Mount").assertExists()
        // Delta X = assembly 0.2 - target 12.5
        rule.onNodeWithText("-12.3").assertExists()
    }

    @Test
    fun notifyShowsSuccessThenClears() {
        rule.signIn()
        openPrinting()
        // Notify shows a success message that then clears on its own.
        rule.onNodeWithText("NOTIFY TEAM").performScrollTo().performClick()
        rule.waitForText("SUCCESS: ALERT SENT TO TEAM RECIPIENTS")
        rule.saveScreen("printing-notify")
        // Polls for up to 10 seconds until no node contains SUCCESS.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("SUCCESS", substring = true).fetchSemanticsNodes().isEmpty() }
    }
}
