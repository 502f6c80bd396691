package com.example.flankeruav

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.flankeruav.data.AuthRepository
import com.example.flankeruav.data.UserProfile
import com.example.flankeruav.ui.login.LoginViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginFlowTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun dashboardShown() =
        rule.onAllNodesWithText("NEXT MISSION COUNTDOWN").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun adminPresetSignsInToDashboardOnce() {
        rule.signIn("ADMIN")
        rule.waitForText("OPERATOR: admin")
        rule.waitForText("ROLE: ADMIN")
        // One back leaves the app: sign-in replaced Login with a single Main.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun emptyPasswordShowsErrorAndStaysOnLogin() {
        rule.waitForText("INITIALIZE MISSION")
        rule.onNodeWithText("operator id").performTextInput("engineer@skyhawk-systems.example")
        rule.onNodeWithText("INITIALIZE MISSION").performClick()
        rule.waitForText("Email and password are required")
        assertFalse(dashboardShown())
        println("Login error: " + rule.saveScreen("login-error").absolutePath)
    }

    @Test
    fun resetCredentialsShowsOutcome() {
        rule.waitForText("RESET CREDENTIALS")
        rule.onNodeWithText("RESET CREDENTIALS").performClick()
        rule.waitForText("Enter your email to reset credentials")
        rule.onNodeWithText("ENGINEER").performClick()
        rule.onNodeWithText("RESET CREDENTIALS").performClick()
        rule.waitForText("Reset link sent to engineer@skyhawk-systems.example")
    }

    @Test
    fun logoutReturnsToLoginAndBackDoesNotReopenDashboard() {
        rule.signIn()
        rule.onNodeWithContentDescription("Logout Operator Session").performClick()
        rule.waitForText("INITIALIZE MISSION")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertFalse(dashboardShown())
    }

    /** Firebase mode's failures (wrong password, unknown email) reach the Login screen's message. */
    @Test
    fun failedSignInAndResetShowTheirMessage() {
        val failing = object : AuthRepository {
            override val currentUser = MutableStateFlow<UserProfile?>(null)
            override suspend fun login(email: String, password: String) = Result.failure<UserProfile>(Exception("Wrong password"))
            override suspend fun logout() = Result.success(Unit)
            override suspend fun sendPasswordResetEmail(email: String) = Result.failure<Unit>(Exception("No such user"))
        }
        val vm = LoginViewModel(failing)
        var signedIn = false
        vm.onEmailChanged("x@y.z")
        vm.onPasswordChanged("pw")
        vm.login { signedIn = true }
        rule.waitForIdle()
        assertEquals("Wrong password", vm.errorMessage.value)
        assertFalse(signedIn)
        vm.resetPassword()
        rule.waitForIdle()
        assertEquals("No such user", vm.errorMessage.value)
    }
}
