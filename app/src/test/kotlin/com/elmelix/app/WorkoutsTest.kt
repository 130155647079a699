/*
 * Drives the Workouts tab through Compose UI tests under Robolectric. Most tests run inside
 * onWorkouts, which signs the seed member in, launches MainActivity, opens the tab and waits for
 * the routine's name. scrollTo picks the scrollable node by its scroll axis, which lets a test
 * reach a chip in the horizontal day row as well as a row in the vertical list. The tests cover
 * the routine's days and the exercise sheet, the rest timer on a manually driven clock, and cardio
 * logs. One of those logs is saved through ApiClient before launch and the other through the Log
 * Cardio dialog.
 */
package com.elmelix.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertRangeInfoEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmelix.app.data.api.ApiClient
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The Workouts tab against the stand-in, signed in as the seed member.
@RunWith(RobolectricTestRunner::class)
class WorkoutsTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * The seed routine's name appearing means the routine has loaded before block runs.
     */
    private fun onWorkouts(block: () -> Unit) {
        backend.signIn("member@fittrack.test", "member123")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Workouts").performClick()
            compose.waitFor("Strength Foundations")
            block()
        }
    }

    // Brings a text of the day chips (horizontal) or of the screen's list (vertical) into view.
    private fun scrollTo(text: String, axis: SemanticsPropertyKey<ScrollAxisRange> = SemanticsProperties.VerticalScrollAxisRange) =
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(axis)).performScrollToNode(hasText(text))

    @Test
    fun routineDaysAndExerciseSheet() = onWorkouts {
        // Today's day comes first; a weekday without one starts on Monday, the first day.
        val first = mapOf(3 to "Goblet Squat", 5 to "Kettlebell Swing", 6 to "Brisk Walk")
        // The keys are ISO day-of-week values (1 = Monday … 7 = Sunday). On a Wednesday (3) the
        // first exercise shown must be Goblet Squat. On a Tuesday (2) there is no key, so the
        // elvis falls back to Dumbbell Bench Press, Monday's first.
        compose.onNodeWithText(first[LocalDate.now().dayOfWeek.value] ?: "Dumbbell Bench Press").assertExists()
        // The Saturday chip can lie outside the visible part of the chip row, so it is scrolled
        // into view before the click.
        scrollTo("Saturday - Active Steps", SemanticsProperties.HorizontalScrollAxisRange)
        compose.onNodeWithText("Saturday - Active Steps").performClick()
        compose.onNodeWithText("8000 steps").assertExists()
        scrollTo("Wednesday - Lower Body", SemanticsProperties.HorizontalScrollAxisRange)
        compose.onNodeWithText("Wednesday - Lower Body").performClick()
        // After switching to Wednesday, the set line can be below the fold of the vertical list.
        scrollTo("3 sets × 8-10 reps")
        compose.onNodeWithText("3 sets × 8-10 reps").assertExists()
        compose.onNodeWithText("Romanian Deadlift").performClick()
        compose.onNodeWithText("Keep the bar close and your back flat throughout.").assertExists()
        compose.onNodeWithText("hamstrings, glutes, lower back").assertExists()
        compose.onNodeWithText("Watch Video Technique Guide").performClick()
        // nextStartedActivity takes the intent the app asked Robolectric to start. The guide
        // button therefore leaves the app with a VIEW intent instead of opening an in-app screen.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.youtube.com/results?search_query=romanian+deadlift+technique", started.dataString)
        compose.onNodeWithContentDescription("Close").performClick()
        // "Tips" belongs to the exercise sheet, so its absence shows the sheet closed.
        compose.onNodeWithText("Tips").assertDoesNotExist()
    }

    @Test
    fun restTimerCountsDownPausesAddsAndResets() = onWorkouts {
        val progress = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
        // With autoAdvance off, time moves only through advanceTimeBy, so each displayed second is
        // predictable.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("+30s").performClick()
        // From 0:00, +30s gives 30 s; 3 s later it reads 0:27, and the extra 50 ms gets past the
        // tick boundary.
        compose.mainClock.advanceTimeBy(3_050)
        compose.onNodeWithText("0:27").assertExists()
        compose.onNodeWithContentDescription("Pause").performClick()
        // Five seconds while paused must leave the display unchanged.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("0:27").assertExists()
        compose.onNodeWithContentDescription("Resume").performClick()
        compose.mainClock.advanceTimeBy(1_050)
        // One more second after resuming gives 0:26. The next +30s then gives 0:56.
        compose.onNodeWithText("0:26").assertExists()
        compose.onNodeWithText("+30s").performClick()
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithText("0:56").assertExists()
        // The bar shows what remains of all 60 s added so far: 56 / 60 ≈ 0.933.
        progress.assertRangeInfoEquals(ProgressBarRangeInfo(56f / 60f, 0f..1f))
        compose.onNodeWithContentDescription("Reset").performClick()
        compose.mainClock.advanceTimeBy(2_000)
        // After Reset the timer reads 0:00 and stays stopped through 2 s, with the Resume button
        // showing.
        compose.onNodeWithText("0:00").assertExists()
        compose.onNodeWithContentDescription("Resume").assertExists()
    }

    @Test
    fun todaysCardioLoadsUnderANativeDigitLocale() {
        // LocalDate.toString gives yyyy-MM-dd, the form sent as the log's date.
        val today = LocalDate.now().toString()
        backend.signIn("member@fittrack.test", "member123")
        // The log is saved before the activity launches, so the tab must show it on its first
        // load; runBlocking holds the test thread until the call returns.
        runBlocking { ApiClient.getApi().saveWorkoutLog(mapOf("date" to today, "activity" to "Rowing", "duration_min" to 20, "calories_burned" to 150)) }
        // waitUntil retries the scroll for up to 20 s. runCatching turns a failed scroll, while
        // the row is not there yet, into false.
        inLocale("ar") { onWorkouts { compose.waitUntil(20_000) { runCatching { scrollTo("20 min · 150 kcal") }.isSuccess } } }
    }

    @Test
    fun logCardioSendsDefaultsForBlankNumbers() = onWorkouts {
        scrollTo("Log Cardio")
        compose.onNodeWithText("Log Cardio").performClick()
        compose.onNodeWithText("Activity").performTextInput("Rowing")
        compose.onNodeWithText("Minutes").performTextInput("45")
        compose.onNodeWithText("Save").performClick()
        // The new row may be below the fold, so the scroll is retried until it appears.
        compose.waitUntil(20_000) { runCatching { scrollTo("Rowing") }.isSuccess }
        compose.onNodeWithText("45 min · 0 kcal").assertExists()
    }
}
