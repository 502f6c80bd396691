/*
 * UI and repository tests for the inventory screen: seeded item count, category and text
 * filtering, stock changes that persist, and the order link. The UI tests sign in and open the
 * screen from the dashboard. They search down to a single item, so that the per-item buttons found
 * by content description are unique. The last test calls DefaultInventoryRepository directly to
 * trace how the need level follows stock against each item's minimum.
 */
package com.example.flankeruav.ui.inventory

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.flankeruav.MainActivity
import com.example.flankeruav.data.DefaultAuthRepository
import com.example.flankeruav.data.DefaultInventoryRepository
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
import org.robolectric.Shadows
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InventoryFlowTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the screen heading, so later finders do not run against the dashboard.
     */
    private fun openInventory() {
        rule.onNodeWithText("INVENTORY").performScrollTo().performClick()
        rule.waitForText("STOCK_MONITOR")
    }

    /**
     * Relies on the search box being the only text input on screen.
     */
    private fun search(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun listsSeededItemsWithCount() {
        rule.signIn()
        openInventory()
        // 72 is the size of the seeded register with no filter applied.
        rule.waitForText("(72 ITEMS)")
        rule.waitForText("1000uF 35V Capacitor")
    }

    @Test
    fun categoryAndSearchNarrowTheList() {
        rule.signIn()
        openInventory()
        // The category filter gives 5 items, and the search then applies on top of it to give 2.
        // The listed receiver's name does not contain the search term, so the search also matches
        // fields other than the name.
        rule.onNodeWithText("COMMS").performScrollTo().performClick()
        rule.waitForText("(5 ITEMS)")
        search("hepsiburada")
        rule.waitForText("(2 ITEMS)")
        rule.waitForText("TBS CRSF Nano Receiver")
        // A search with no matches shows the empty-register message instead of an empty list.
        search("zzz")
        rule.waitForText("NO MATCHING INVENTORY ITEMS IN REGISTER.")
    }

    @Test
    fun stockChangeSticksAfterReopening() {
        rule.signIn()
        openInventory()
        // Cards show stock / minimum. The search leaves a single card with stock 1 against a
        // minimum of 1.
        search("M8N")
        rule.waitForText("1 / 1")
        rule.onNodeWithContentDescription("INCREMENT").performClick()
        rule.waitForText("2 / 1")
        // At 2 against a minimum of 1 the need is NONE; dropping to 0 makes it HIGH.
        rule.waitForText("NEED: NONE")
        rule.onNodeWithContentDescription("DECREMENT").performClick()
        rule.waitForText("1 / 1")
        rule.onNodeWithContentDescription("DECREMENT").performClick()
        rule.waitForText("0 / 1")
        rule.waitForText("NEED: HIGH")
        // Leaving and reopening the screen must still show 0 / 1, so the stock change was stored.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForText("NEXT MISSION COUNTDOWN")
        openInventory()
        search("M8N")
        rule.waitForText("0 / 1")
        rule.waitForText("NEED: HIGH")
        rule.saveScreen("inventory-after-stock-change")
    }

    @Test
    fun orderSparePartOpensLink() {
        rule.signIn()
        openInventory()
        search("M8N")
        // A substring match is used because the button's text holds more than this label.
        rule.onNodeWithText("ORDER SPARE PART", substring = true).performClick()
        // Robolectric records started activities instead of launching them; nextStartedActivity
        // returns the intent the click fired.
        val intent = Shadows.shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.robotistan.com/pixhawk-m8n-8m-gps-modulu", intent.dataString)
    }

    @Test
    fun needLevelFollowsStockAgainstMinimum() = runBlocking {
        val repo = DefaultInventoryRepository(rule.activity.applicationContext, DefaultAuthRepository())
        suspend fun levelAfter(id: String, stock: Int): String {
            repo.updateStock(id, stock).getOrThrow()
            return repo.getInventoryItems().getOrThrow().first { it.id == id }.needLevel
        }
        // "Esun colored PLA+" has minimum 4; "FG Rod 4mm solid 1m" has minimum 0.
        assertEquals(
            listOf("HIGH", "CHECK", "MEDIUM", "MEDIUM", "NONE"),
            listOf(3, 4, 5, 6, 7).map { levelAfter("mat-003", it) }
        )
        // With a minimum of 4, stock 3 is HIGH, 4 is CHECK, 5 and 6 are MEDIUM and 7 is NONE. With
        // a minimum of 0, stock 0 is HIGH and 1 is NONE.
        assertEquals(listOf("HIGH", "NONE"), listOf(0, 1).map { levelAfter("mat-009", it) })
        // Ids are matched exactly, so an id outside the register makes the Result a failure and
        // does not throw.
        assertTrue(repo.updateStock("MAT-PLA-003", 1).isFailure)
    }
}
