/*
 * Drives the Weight tab through Compose UI tests under Robolectric. Each test runs inside
 * onWeight, which signs the seed member in through the backend rule, launches MainActivity, opens
 * the tab and waits for its content. logWith fills a dialog and saves it. The tests then wait for
 * the saved values to show: a weight log with optional body fat and notes, the same flow under the
 * "ar" locale, and a measurement log where only the filled fields appear.
 */
package com.elmelix.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The Weight tab against the stand-in, signed in as the seed member.
@RunWith(RobolectricTestRunner::class)
class WeightTest {
    /**
     * Order 0 makes this the outer rule, so it is in place before the compose rule starts and
     * stays until after the compose rule finishes.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Signing in comes before the launch, so the activity starts with the member's session already
     * set; use closes the scenario after block, even when an assertion in it fails.
     */
    private fun onWeight(block: () -> Unit) {
        backend.signIn("member@fittrack.test", "member123")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Weight").performClick()
            // Waiting for "Starting weight" keeps block from touching the tab before its content
            // has loaded.
            compose.waitFor("Starting weight")
            block()
        }
    }

    /** Opens the dialog behind this button, types each field's text and saves. */
    private fun logWith(button: String, vararg fields: Pair<String, String>) {
        compose.onNodeWithText(button).performClick()
        // Fields are typed in the order given, and a label not on screen fails the test at that
        // field.
        fields.forEach { (label, text) -> compose.onNodeWithText(label).performTextInput(text) }
        compose.onNodeWithText("Save").performClick()
    }

    @Test
    fun logWeightWithBodyFatAndNotes() = onWeight {
        // Before any log is saved, the seed member's current weight reads 70.0 kg.
        compose.onNodeWithText("70.0 kg").assertExists()
        logWith("Log Weight", "Weight (kg)" to "74.5", "Body fat % (optional)" to "28.5", "Notes (optional)" to "After holiday")
        compose.waitFor("Body fat 28.5 %")
        compose.onNodeWithText("After holiday").assertExists()
        // The new log is the current weight too.
        compose.waitFor("74.5 kg")
        // Exactly two nodes are expected: the current-weight figure and the new log's row.
        assertEquals(2, compose.onAllNodesWithText("74.5 kg").fetchSemanticsNodes().size)
    }

    @Test
    fun logsUnderANativeDigitLocale() = inLocale("ar") {
        onWeight {
            logWith("Log Weight", "Weight (kg)" to "74.5", "Notes (optional)" to "After holiday")
            compose.waitFor("After holiday")
            compose.onNodeWithText("Measurements").performClick()
            logWith("Log Measurements", "Waist" to "80")
            compose.waitFor("80.0 cm")
        }
    }

    @Test
    fun logMeasurementsLeavesEmptyFieldsOut() = onWeight {
        compose.onNodeWithText("Measurements").performClick()
        logWith("Log Measurements", "Waist" to "80", "Arms" to "31.5")
        compose.waitFor("80.0 cm")
        compose.onNodeWithText("31.5 cm").assertExists()
        compose.onNodeWithText("Waist").assertExists()
        compose.onNodeWithText("Hips").assertDoesNotExist()
    }
}
