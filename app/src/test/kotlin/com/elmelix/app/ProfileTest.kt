/*
 * Exercises the Profile tab of the member account: openProfile launches the app, switches to the
 * tab and waits for loaded data, and each test closes the returned scenario with use. UI changes
 * are checked twice, on screen and through serverProfile, which calls the API directly with the
 * signed-in session. Report uploads skip the picker by answering the GetContent request through
 * the activity's result registry. Some tests open the tab twice, so the second launch shows what
 * the server returns on reload rather than state held by the first screen.
 */
package com.elmelix.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.SessionManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

// The Profile tab, signed in as the member, against the backend stand-in.
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /** Launches the app on the Profile tab and waits for the profile's details to load. */
    private fun openProfile(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Profile").performClick()
        // FEMALE comes from the fetched profile, so later lookups do not run before the load has
        // finished.
        compose.waitFor("FEMALE")
        return scenario
    }

    /**
     * Reads the profile map straight from the API on each call; the !! and the cast fail the test
     * if the reply has no body or no profile object.
     */
    private fun serverProfile() = runBlocking { ApiClient.getApi().getProfile().body()!!["profile"] as Map<*, *> }

    /** Taps Upload and answers the GetContent launch with a file holding this text. */
    private fun pickFile(scenario: ActivityScenario<MainActivity>, text: String) {
        // The tap starts a content request, which Robolectric records instead of opening a picker.
        compose.onNodeWithText("Upload Smart Scale Report").performScrollTo().performClick()
        scenario.onActivity { a ->
            val file = File(a.cacheDir, "scale.txt").apply { writeText(text) }
            // The same cache file is overwritten on each call; the recorded request code routes
            // the result to the app's own launcher, whose callback then gets the file URI.
            val code = Shadows.shadowOf(a).nextStartedActivityForResult.requestCode
            a.activityResultRegistry.dispatchResult(code, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun loadsHeaderAndTargets() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use {
            // Values from the member's stored profile; each text must match exactly one node.
            listOf("Maya Member", "member@fittrack.test", "USER", "168 cm", "70.0 kg", "MODERATE", "2000 kcal", "120 g", "FAT LOSS")
                .forEach { compose.onNodeWithText(it).assertExists() }
        }
    }

    @Test
    fun bodyReportIsParsedReviewedAndSaved() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use { scenario ->
            pickFile(scenario, "Weight: 82.5 kg\nBody Fat: 24.1 %\nBMR: 1650 kcal\n")
            // The file holds three labelled lines; the draft must show the BMR and a target
            // derived from it.
            compose.waitFor("Extracted Biometrics Draft")
            compose.onNodeWithText("1650 kcal").assertExists()
            // 1650 x 1.55 (moderate) x 0.82 (fat loss), down to 10 kcal.
            compose.onNodeWithText("2090 kcal").assertExists()
            compose.onNodeWithText("Assign & Save Targets").performClick()
            compose.waitFor("Measurement Reports History")
            // After saving, the draft must close and the history must list the report's body fat,
            // while the target shown stays 2090.
            compose.waitForGone("Extracted Biometrics Draft")
            compose.onNodeWithText("24.1%").assertExists()
            compose.onNodeWithText("2090 kcal").assertExists()
        }
    }

    @Test
    fun reportFileErrorsShowTheirMessages() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use { scenario ->
            pickFile(scenario, "")
            // An empty file and a file without any readable value give different messages.
            compose.waitFor("Selected file is empty.")
            pickFile(scenario, "nothing measured here")
            compose.waitFor("No body composition values could be read from this file")
            // The second failure replaces the first message rather than adding to it.
            compose.onNodeWithText("Selected file is empty.").assertDoesNotExist()
        }
    }

    @Test
    fun macroCalculatorCalculatesAndApplies() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use {
            compose.onNodeWithText("Calculate Targets Manually").performScrollTo().performClick()
            // Calculate uses the values already in the form, the member's 70 kg and 168 cm; the
            // BMR is 700 + 1050 - 140 - 161 = 1449, and 2245.95 and 1796.8 round to 2246 and 1797.
            compose.onNodeWithText("Calculate").performScrollTo().performClick()
            // Mifflin-St Jeor, female, 70 kg, 168 cm, 28 y: 1449; x 1.55 = 2246; x 0.8 = 1797.
            compose.waitFor("1797 kcal/day is a well-balanced daily target for your goal of Fat loss (BMR: 1449 + TEE: 2246).")
            // Apply with a zero height must show this refusal and leave the dialog open, which the
            // retry with 168 relies on.
            compose.onNodeWithText("Height (cm)").performTextReplacement("0")
            compose.onNodeWithText("Apply").performClick()
            compose.waitFor("weight_kg, height_cm and age must be positive numbers")
            compose.onNodeWithText("Height (cm)").performTextReplacement("168")
            compose.onNodeWithText("Apply").performClick()
            // The dialog closing marks a successful apply.
            compose.waitForGone("Macro Calculator")
            // The new target is read from the server; it only has to differ from the member's
            // stored 2000 and then appear on screen.
            val calories = (serverProfile()["daily_calorie_target"] as Number).toInt()
            assertFalse(calories == 2000)
            compose.waitFor("$calories kcal")
        }
    }

    @Test
    fun reminderSwitchesSendAllSettingsAndReload() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use {
            // Switches are addressed by position among toggleable nodes, so adding or reordering
            // one changes these indexes.
            compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
            // Polls the server for up to 20 s, since the switch saves in the background.
            compose.waitUntil(20_000) { serverProfile()["whatsapp_reminders_enabled"] == false }
            compose.onAllNodes(isToggleable())[2].performScrollTo().performClick()
            compose.waitUntil(20_000) { serverProfile()["inapp_water_reminders"] == false }
        }
        // The water switch's request kept WhatsApp off and the hours as they were.
        assertEquals(false, serverProfile()["whatsapp_reminders_enabled"])
        // Compared as 18.0 because the decoded map holds JSON numbers as Double.
        assertEquals(18.0, serverProfile()["reminder_evening_hour"])
        // A fresh launch must show the states loaded back from the server, with the middle switch
        // untouched and still on.
        openProfile().use {
            compose.onAllNodes(isToggleable())[0].assertIsOff()
            compose.onAllNodes(isToggleable())[1].assertIsOn()
            compose.onAllNodes(isToggleable())[2].assertIsOff()
        }
    }

    @Test
    fun changePasswordShowsTheServersAnswer() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use {
            compose.onNodeWithText("Change Password").performScrollTo().performClick()
            // Save is disabled before anything is typed.
            compose.onNodeWithText("Salveaza").assertIsNotEnabled()
            compose.onNodeWithText("Parola veche").performTextInput("wrong")
            compose.onNodeWithText("Parola noua").performTextInput("newpass1")
            compose.onNodeWithText("Salveaza").performClick()
            // The server's rejection text is shown as is.
            compose.waitFor("Current password is incorrect")
            compose.onNodeWithText("Parola veche").performTextReplacement("member123")
            compose.onNodeWithText("Salveaza").performClick()
            compose.waitFor("Password changed successfully")
        }
        // Signing in afterwards with the new password depends on the change having reached the
        // server.
        backend.signIn("member@fittrack.test", "newpass1")
    }

    @Test
    fun legalDialogsOpenAndCloseAndLogOutShowsLogin() {
        backend.signIn("member@fittrack.test", "member123")
        openProfile().use {
            // Each link opens its dialog, found by title, and Close removes it.
            mapOf("Privacy Policy →" to "FitTrack Privacy Policy (DPDP Act 2023)", "Terms of Service →" to "FitTrack Terms of Service")
                .forEach { (link, title) ->
                    compose.onNodeWithText(link).performScrollTo().performClick()
                    compose.onNodeWithText(title).assertExists()
                    compose.onNodeWithText("Close").performClick()
                    compose.onNodeWithText(title).assertDoesNotExist()
                }
            // Log Out must both return to the login screen and clear the stored session.
            compose.onNodeWithText("Log Out").performScrollTo().performClick()
            compose.waitFor("Welcome Back")
            assertFalse(SessionManager.isLoggedIn())
        }
    }
}
