package com.example.flankeruav

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import com.example.flankeruav.data.FirebaseService
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The README's start command: the app starts in mock mode on the Login screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnLoginInMockMode() {
        rule.waitForText("INITIALIZE MISSION")
        assertTrue(FirebaseService.isMockMode())
        rule.onNodeWithText("SKYHAWK SYSTEMS").assertIsDisplayed()
        println("Start screen: " + rule.saveScreen("start").absolutePath)
    }
}
