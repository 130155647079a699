/*
 * Drives MainActivity's login screen through Compose test actions while BackendRule serves the
 * API, then checks the outcome in SessionManager, on screen, or in the intent the app fires. The
 * backend rule has order 0, so JUnit wraps it around the compose rule: it is in place before the
 * activity launches and outlives it. Each test opens the activity through launch, which closes the
 * scenario afterwards. Fields and buttons are found by their visible text, so renaming a label
 * breaks these lookups. Steps that follow a server reply go through waitFor, while the blank-field
 * and blank-number messages are asserted at once.
 */
package com.elmelix.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmelix.app.data.api.SessionManager
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

// The login screen from MainActivity against the stand-in.
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Scrolls the node into view first so the click also reaches controls further down the form;
     * the text must match exactly one node, or onNodeWithText fails.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The Password tap switches to the email-and-password form; whatsAppCodeSignsIn types a number
     * with no such tap, so the WhatsApp form is what shows on launch.
     */
    private fun passwordSignIn(email: String, password: String) {
        click("Password")
        compose.onNodeWithText("Email").performTextInput(email)
        // After that tap, the text Password labels both the option and the field, so the field is
        // singled out by also requiring a set-text action.
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(password)
        click("Sign in")
    }

    /**
     * use closes the scenario when the block returns or throws, so no activity carries over into
     * the next test.
     */
    private fun launch(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { block() }

    @Test
    fun passwordSignInSavesSessionAndShowsMainScreens() {
        // Collects every message published to the java.util.logging logger named
        // okhttp3.OkHttpClient while the sign-in runs.
        val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
        val logged = StringBuilder()
        val handler = object : Handler() {
            // Only the raw message is kept; parameters of a record are not formatted into it.
            override fun publish(record: LogRecord) { logged.append(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // The logger is shared across the JVM, so the handler is removed in finally even when an
        // assertion inside fails, and the password check runs only after removal.
        okHttpLog.addHandler(handler)
        try {
            launch {
                passwordSignIn("trainer@fittrack.test", "trainer123")
                // The Profile tab label shows only once the main screens have replaced the login
                // screen, so the session is read after sign-in has finished.
                compose.waitFor("Profile")
                assertTrue(SessionManager.isLoggedIn())
                assertEquals("trainer", SessionManager.getUserRole())
                assertEquals("FitTrack Gym", SessionManager.getOrganizationName())
                // Only the sign of the id is checked, so the test does not depend on which id the
                // server hands out.
                assertTrue(SessionManager.getUserId() > 0)
            }
        } finally { okHttpLog.removeHandler(handler) }
        // The release build logs no request bodies, so the password stays out of the log.
        assertFalse(logged.contains("trainer123"))
    }

    @Test
    fun wrongPasswordShowsServerMessage() = launch {
        passwordSignIn("member@fittrack.test", "nope")
        // The server's own rejection text must reach the UI, inside the notice titled Sign In
        // Notice.
        compose.waitFor("Invalid email or password")
        compose.onNodeWithText("Sign In Notice").assertExists()
        // A refused sign-in must leave no stored session behind.
        assertTrue(!SessionManager.isLoggedIn())
    }

    @Test
    fun blankFieldsAreRefused() = launch {
        // Both fields stay empty; the message is asserted without waitFor, so the test expects it
        // without waiting on any request.
        click("Password")
        click("Sign in")
        compose.onNodeWithText("Please enter email and password").assertExists()
    }

    @Test
    fun pausedAccountShowsPausedBoxAndContactButton() = launch {
        passwordSignIn("paused@fittrack.test", "paused123")
        // The paused box replaces the main screens; the reason is matched by substring because it
        // is part of a longer line.
        compose.waitFor("Account Access Paused")
        compose.onNodeWithText("Reason: Membership fee overdue", substring = true).assertExists()
        click("Contact Coach on WhatsApp")
        // The application shadow records started activities instead of opening them, so the
        // contact button's intent can be read back and checked for ACTION_VIEW and its host.
        val intent = Shadows.shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("wa.me", intent.data?.host)
    }

    @Test
    fun whatsAppCodeSignsIn() = launch {
        // No mode tap comes first, so the number field is on the form shown at launch.
        compose.onNodeWithText("WhatsApp Number").performTextInput("+15550001111")
        click("Send WhatsApp Code")
        compose.waitFor("Verify and Sign in")
        // lastOtp reads the code the server issued for that exact number; !! fails the test when
        // none was sent.
        compose.onNodeWithText("Verification Code").performTextInput(backend.server.lastOtp("+15550001111")!!)
        click("Verify and Sign in")
        compose.waitFor("Profile")
        // The number belongs to the member account, so the saved session carries the member's
        // email.
        assertEquals("member@fittrack.test", SessionManager.getUserEmail())
    }

    @Test
    fun whatsAppBlankNumberAndShortCodeAreRefused() = launch {
        // An empty number is refused before any request, which is why no waitFor is needed.
        click("Send WhatsApp Code")
        compose.onNodeWithText("Please enter your registered WhatsApp phone number").assertExists()
        compose.onNodeWithText("WhatsApp Number").performTextInput("+15550001111")
        click("Send WhatsApp Code")
        compose.waitFor("Verify and Sign in")
        // Five digits, one short of the six required.
        compose.onNodeWithText("Verification Code").performTextInput("12345")
        click("Verify and Sign in")
        compose.onNodeWithText("Please enter the complete 6-digit verification code").assertExists()
        // Going back must drop the code field and show the number step again.
        click("Use Different Phone / Wrong Number?")
        compose.onNodeWithText("Send WhatsApp Code").assertExists()
        compose.onNodeWithText("Verification Code").assertDoesNotExist()
    }

    @Test
    fun typedServerUrlIsSavedAndUsed() {
        // Keeps the URL of the test server, then stores a different one, so sign-in can only
        // succeed if the typed value is saved and used.
        val url = SessionManager.getBaseUrl()
        SessionManager.saveBaseUrl("https://unused.example/")
        launch {
            click("Server API Settings (cPanel)")
            compose.onNodeWithText("Server API URL").performTextReplacement(url)
            // Read straight after typing, with no save button pressed, so the field must persist
            // its value on each change.
            assertEquals(url, SessionManager.getBaseUrl())
            passwordSignIn("member@fittrack.test", "member123")
            compose.waitFor("Profile")
        }
    }

    @Test
    fun legalLinksOpenDialogsThatClose() = launch {
        // Each link opens a dialog found by its title, and Close must remove it before the next
        // link is tried.
        for ((link, title) in listOf(
            "Terms of Service" to "FitTrack Terms of Service",
            "Privacy Policy (DPDP Act 2023)" to "FitTrack Privacy Policy (DPDP Act 2023)"
        )) {
            click(link)
            compose.onNodeWithText(title).assertExists()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText(title).assertDoesNotExist()
        }
    }
}
