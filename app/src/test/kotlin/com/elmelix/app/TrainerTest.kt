/*
 * Drives the Trainer tab as the trainer account and reads the roster through see, which scrolls
 * the lazy list and waits out any loading spinner. Data the tracker needs is written first through
 * ApiClient while signed in as the member, because trainerTab then signs in as the trainer before
 * launching. inDialog keeps dialog content apart from the same text on the roster behind it.
 * Roster buttons are picked by index, with index 0 being the first client listed.
 */
package com.elmelix.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AddFoodLogRequest
import com.elmelix.app.data.models.SaveStepsRequest
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

// The Trainer tab of a signed-in trainer against the stand-in (Maya Member active with
// "Strength Foundations", Paul Paused paused for "Membership fee overdue").
@RunWith(RobolectricTestRunner::class)
class TrainerTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Every test starts from a fresh trainer session and a fresh activity, closed when test
     * returns.
     */
    private fun trainerTab(test: () -> Unit) {
        backend.signIn("trainer@fittrack.test", "trainer123")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Trainer").performClick()
            test()
        }
    }

    /** Waits until the roster (scrolled as needed) shows a node with this text and no longer loads. */
    private fun see(text: String) = compose.waitUntil(20_000) {
        // Polls for up to 20 s; a missing node, or more or fewer than one scrollable list, raises
        // AssertionError, which counts as not yet and keeps the poll going.
        try {
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
            // Done only when no indeterminate progress indicator remains, so the roster has
            // finished loading.
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        } catch (e: AssertionError) { false }
    }

    /**
     * Limits the match to nodes under a dialog, so a dialog button named like a roster button,
     * such as Pause, can be told apart.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun statsRosterAndSearch() = trainerTab {
        // 2 is the total of the two seeded clients; waiting on it means the stats have loaded.
        compose.waitFor("2")
        compose.onNodeWithText("Tom Trainer").assertExists()
        compose.onNodeWithText("Total Clients").assertExists()
        // Typing paul filters the roster down to the paused client.
        compose.onNodeWithText("Search clients by name or email").performTextInput("paul")
        compose.waitForGone("Maya Member")
        see("Reason: Membership fee overdue")
        // The search field sits in the scrolling list too, so it is scrolled back into view and
        // then found by its typed text.
        see("paul")
        // Replacing the query with part of the member's email must show the member and drop the
        // paused client.
        compose.onNodeWithText("paul").performTextReplacement("member@fittrack")
        see("Maya Member")
        compose.waitForGone("Paul Paused")
    }

    @Test
    fun createClientNeedsNameEmailPassword() = trainerTab {
        // Add Client is reached through see, since it may need scrolling within the roster list.
        see("Add Client")
        compose.onNodeWithText("Add Client").performClick()
        compose.onNodeWithText("Full Name").performTextInput("Nina New")
        compose.onNodeWithText("Create Client").performClick()
        // With only a name filled in, the error shows and the New Client form stays open.
        compose.onNodeWithText("Name, email, and password are required").assertExists()
        compose.onNodeWithText("New Client").assertExists()
    }

    @Test
    fun createClientShowsInRoster() = trainerTab {
        see("Add Client")
        compose.onNodeWithText("Add Client").performClick()
        compose.onNodeWithText("Full Name").performTextInput("Nina New")
        compose.onNodeWithText("Email").performTextInput("nina@fittrack.test")
        compose.onNodeWithText("Password").performTextInput("nina123")
        // 2000 is the calorie field's prefilled value, replaced to check that the target is sent
        // with the new client.
        compose.onNodeWithText("2000").performTextReplacement("1800")
        compose.onNodeWithText("Create Client").performClick()
        see("Client 'Nina New' created successfully!")
        see("Nina New")
        see("Target: 1800 kcal")
    }

    @Test
    fun assignRoutineShowsItsName() = trainerTab {
        see("Maya Member")
        // The first Assign Routine icon belongs to the member, as the dialog's client line
        // confirms.
        compose.onAllNodesWithContentDescription("Assign Routine")[0].performClick()
        inDialog("Client: Maya Member").assertExists()
        inDialog("Beginner Cardio").performClick()
        compose.onNodeWithText("Confirm Assignment").performClick()
        see("Routine assigned to Maya Member successfully!")
        see("Beginner Cardio")
        // Assigning replaces the earlier routine rather than adding to it.
        compose.onNodeWithText("Strength Foundations").assertDoesNotExist()
    }

    @Test
    fun pauseWithReasonThenResume() = trainerTab {
        see("Maya Member")
        // The first Pause button is the member's; the dialog's own Pause button confirms.
        compose.onAllNodesWithText("Pause")[0].performClick()
        compose.onNodeWithText("Reason").performTextInput("Knee injury")
        inDialog("Pause").performClick()
        see("Reason: Knee injury")
        // Once the member is paused, no ACTIVE badge is left on the roster.
        compose.waitForGone("ACTIVE")
        // Index 0 is still the member's row, now offering Resume.
        compose.onAllNodesWithText("Resume")[0].performClick()
        compose.waitForGone("Reason: Knee injury")
        see("ACTIVE")
    }

    @Test
    fun trackerUnderANativeDigitLocale() {
        backend.signIn("member@fittrack.test", "member123")
        // Added as the member for today's ISO date; LocalDate.toString does not depend on the
        // locale.
        runBlocking { ApiClient.getApi().addFoodLog(AddFoodLogRequest(LocalDate.now().toString(), "lunch", "Rice", 400f, 8f, 88f, 1f)) }
        // The trainer's tracker must still show the member's day under ar, with 400 written as in
        // the log line.
        inLocale("ar") {
            trainerTab {
                see("Maya Member")
                compose.onNodeWithText("Maya Member").performClick()
                compose.waitFor("lunch: Rice · 400 kcal")
            }
        }
    }

    @Test
    fun trackerShowsClientDayAndSteps() {
        // ISO dates from LocalDate are matched against the date title in the tracker dialog.
        val today = LocalDate.now().toString()
        val yesterday = LocalDate.now().minusDays(1).toString()
        backend.signIn("member@fittrack.test", "member123")
        runBlocking {
            ApiClient.getApi().saveDailySteps(SaveStepsRequest(today, 4321, 150.0, 40, 3.1))
            // The workout is dated yesterday, so today shows none and the previous day shows it.
            ApiClient.getApi().saveWorkoutLog(mapOf("date" to yesterday, "activity" to "Rowing", "duration_min" to 20, "calories_burned" to 150))
            ApiClient.getApi().addFoodLog(AddFoodLogRequest(today, "lunch", "Rice", 400f, 8f, 88f, 1f))
        }
        trainerTab {
            see("Maya Member")
            compose.onNodeWithText("Maya Member").performClick()
            compose.waitFor("lunch: Rice · 400 kcal")
            inDialog(today).assertExists()
            // 10000 is the step target shown beside the saved 4321.
            compose.onNodeWithText("4321 / 10000 steps").assertExists()
            compose.onNodeWithText("No workouts logged").assertExists()
            compose.onNode(hasText("Strength Foundations", substring = true) and hasAnyAncestor(isDialog())).assertExists()
            // Previous day loads yesterday: the workout appears and steps drop to 0, as none were
            // saved for that day.
            compose.onNodeWithContentDescription("Previous day").performClick()
            compose.waitFor("Rowing · 20 min · 150 kcal")
            inDialog(yesterday).assertExists()
            compose.onNodeWithText("0 / 10000 steps").assertExists()
            // Next day returns to today's saved steps.
            compose.onNodeWithContentDescription("Next day").performClick()
            compose.waitFor("4321 / 10000 steps")
            inDialog(today).assertExists()
        }
    }
}
