package com.example.flankeruav

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File

/**
 * Shared steps of the screen tests, which start MainActivity as the app does and go through its
 * screens as a person would.
 */
typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** Waits until some node shows [text]; substring match so labels with values still count. */
fun AppRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    waitUntil(timeoutMs) {
        onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}

/** Signs in with one of the Login screen's presets (ENGINEER or ADMIN) and waits for the dashboard. */
fun AppRule.signIn(preset: String = "ENGINEER") {
    waitForText("INITIALIZE MISSION")
    onNodeWithText(preset).performClick()
    onNodeWithText("INITIALIZE MISSION").performClick()
    waitForText("NEXT MISSION COUNTDOWN")
}

/** Draws the activity's window into target/screens/NAME.png and returns the file. */
fun AppRule.saveScreen(name: String): File {
    waitForIdle()
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screens/$name.png")
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
