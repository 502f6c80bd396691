/*
 * Drives the checklist screens of MainActivity under Robolectric with native graphics. Each UI
 * test signs in, opens the checklist hub, starts a session from the scrollable template list,
 * ticks boxes and submits, then checks the history entry on the hub. The helpers share one list
 * finder, so every lookup scrolls to its node before asserting on it. Two tests skip the UI and
 * call DefaultChecklistRepository and ChecklistViewModel directly, to check the completion rule
 * and the order and times of stored sessions.
 */
package com.example.flankeruav.ui.checklists

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.example.flankeruav.MainActivity
import com.example.flankeruav.data.ChecklistSessionData
import com.example.flankeruav.data.DefaultAuthRepository
import com.example.flankeruav.data.DefaultChecklistRepository
import com.example.flankeruav.saveScreen
import com.example.flankeruav.signIn
import com.example.flankeruav.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChecklistFlowTest {
    /**
     * Provides both the Compose semantics finders and rule.activity, which the repository-level
     * tests use as their Context.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Relies on exactly one node on screen having a scroll-to-index action; onNode fails if none
     * or several match.
     */
    private fun list() = rule.onNode(hasScrollToIndexAction())

    /**
     * The dashboard button is scrolled into view before it is clicked. The wait for the hub
     * heading keeps later finders from running against the dashboard.
     */
    private fun openHub() {
        rule.signIn()
        rule.onNodeWithText("CHECKLISTS").performScrollTo().performClick()
        rule.waitForText("AVAILABLE DIAGNOSTICS")
    }

    /**
     * Items of a lazy list that are off screen are not composed, so the template is scrolled into
     * view before onNodeWithText can find it.
     */
    private fun startSession(name: String) {
        list().performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
        rule.waitForText("RUNNING SESSION")
    }

    /** Checks the [n] first check boxes on screen. */
    private fun check(n: Int) = repeat(n) { rule.onAllNodes(isToggleable())[it].performClick() }

    /**
     * Runs the full GCS pre-flight flow: tick 3 of 16 checks, add a note, switch the status to GO,
     * submit and find the session in history.
     */
    @Test
    fun preFlightSessionIsSubmittedIntoHistory() {
        openHub()
        // performScrollToNode fails if a text never appears, so scrolling to each name asserts
        // that all four templates are listed.
        listOf("GCS Pre-Flight Checklist", "UAV Pre-Flight Checklist", "Pre-Field Checklist", "Field Deployment Checklist")
            .forEach { list().performScrollToNode(hasText(it)) }
        // The empty-history message shows that no session has been submitted yet before this test
        // submits one.
        list().performScrollToNode(hasText("NO COMPLETED CHECKLIST SESSIONS FOUND."))

        startSession("GCS Pre-Flight Checklist")
        rule.onNodeWithText("PHASE: POWER & SYSTEM").assertExists()
        // Ticks the first three toggleable nodes, which fall under the first phase heading; the
        // counter must then read 3 / 16.
        check(3)
        rule.waitForText("3 / 16 CHECKS VERIFIED")
        // The notes field is the list's only text input, found by its set-text action.
        list().performScrollToNode(hasSetTextAction())
        rule.onNode(hasSetTextAction()).performTextInput("Wind 4 m/s")
        // The status toggle starts as NO-GO; waiting for the GO label confirms the click flipped
        // it.
        list().performScrollToNode(hasText("UNRESOLVED // NO-GO STATUS"))
        rule.onNodeWithText("UNRESOLVED // NO-GO STATUS").performClick()
        rule.waitForText("CLEAR FOR FLIGHT // GO")
        rule.onNodeWithText("TRANSMIT SUBMISSION").performClick()

        // Submitting returns to the hub. 3 of 16 is 18.75%, shown as 19%, which is why the history
        // line reads 3/16 (19%).
        rule.waitForText("AVAILABLE DIAGNOSTICS")
        list().performScrollToNode(hasText("CHECKS: 3/16 (19%)", substring = true))
        // The submitter line comes from the account that signIn used.
        rule.onNodeWithText("BY: engineer@skyhawk-systems.example").assertExists()
        rule.onNodeWithText("CLEAR FOR FLIGHT").assertExists()
        rule.onNodeWithText("NOTES: Wind 4 m/s").assertExists()
        // After submission the template name appears on a second node, the history entry, so index
        // 1 must exist.
        rule.onAllNodesWithText("GCS Pre-Flight Checklist")[1].assertExists()
        rule.saveScreen("checklist_hub_history")
    }

    @Test
    fun preFieldGroupsBySystemAndDeploymentCountsLabAndField() {
        openHub()
        startSession("Pre-Field Checklist")
        rule.onNodeWithText("SYSTEM: LAB").assertExists()
        check(2)
        rule.waitForText("2 / 26 CHECKS VERIFIED")
        list().performScrollToNode(hasText("SYSTEM: MECH"))
        rule.saveScreen("checklist_prefield_session")

        // Back leaves the session for the hub so that the next template can be started.
        Espresso.pressBack()
        startSession("Field Deployment Checklist")
        rule.onNodeWithText("CATEGORY: UAV").assertExists()
        // The quantity keeps the decimal form in which it was parsed from the item text.
        rule.onNodeWithText("QTY: 2.0").assertExists()
        check(2) // LAB and FIELD of the first row
        // Each deployment row holds two checks, so 142 counts checks, not rows; the two ticks on
        // one row give 2 / 142.
        rule.waitForText("2 / 142 CHECKS VERIFIED")
        rule.onNodeWithText("TRANSMIT SUBMISSION").performClick()
        rule.waitForText("AVAILABLE DIAGNOSTICS")
        // 2 of 142 is about 1.4%, shown as 1%.
        list().performScrollToNode(hasText("CHECKS: 2/142 (1%)", substring = true))
    }

    @Test
    fun deploymentIsAllCompleteOnlyOnceEveryMandatoryRowHasBothChecks() {
        val repository = DefaultChecklistRepository(rule.activity, DefaultAuthRepository())
        val template = repository.getTemplates().first { it.category == "DEPLOYMENT" }
        val viewModel = ChecklistViewModel(repository)
        // Builds the lab-<row id> and field-<row id> keys for each row parsed from the mandatory
        // items, which are the keys passed to setChecked.
        val checks = parseDeploymentItems(template.items.filter { it.isMandatory })
            .flatMap { listOf("lab-${it.id}", "field-${it.id}") }
        // submitSession reports through callbacks. waitUntil keeps polling until the success
        // callback fires, and the error callback fails the test.
        fun submit() {
            var submitted = false
            viewModel.submitSession(template, { submitted = true }, { throw AssertionError(it) })
            rule.waitUntil { submitted }
        }

        // Leaves exactly the first check unset, so the first submission must not be marked
        // allComplete.
        checks.drop(1).forEach { viewModel.setChecked(it, true) }
        submit()
        viewModel.setChecked(checks.first(), true)
        submit()
        // The map is keyed by completed count, so the two sessions must differ there. The expected
        // map holds false for one check short and true for all checks.
        val sessions = runBlocking { repository.getSubmittedSessions().getOrThrow() }
        assertEquals(
            mapOf(checks.size - 1 to false, checks.size to true),
            sessions.associate { it.completedItems to it.allComplete }
        )
    }

    @Test
    fun mockSessionsKeepTheirSubmitTimesNewestFirst() = runBlocking {
        val repository = DefaultChecklistRepository(rule.activity, DefaultAuthRepository())
        // Submits 30 sessions named n0 to n29 and reads the clock right after each submit returns.
        // The 2 ms sleep keeps successive submit times apart.
        val returnedAt = (0 until 30).associate { n ->
            repository.submitSession(ChecklistSessionData(
                checklistId = "gcs-pre-flight", checklistName = "n$n", category = "PRE-FLIGHT", submittedBy = "",
                checkedItems = emptyList(), totalItems = 16, completedItems = 0, completionPct = 0f,
                allComplete = false, notes = "", clearForFlight = false
            )).getOrThrow()
            ("n$n" to System.currentTimeMillis()).also { Thread.sleep(2) }
        }
        val sessions = repository.getSubmittedSessions().getOrThrow()
        // History must list the sessions in reverse submission order, n29 first.
        assertEquals(returnedAt.keys.reversed(), sessions.map { it.checklistName })
        // Each stored time must be no later than the clock reading taken just after its own
        // submit. This shows the time was set when the session was submitted, not when history was
        // read.
        sessions.forEach { assertTrue(it.checklistName, it.submittedAtMs <= returnedAt.getValue(it.checklistName)) }
    }
}
