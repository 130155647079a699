package com.elmelix.app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AddFoodLogRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The Food tab from MainActivity against the stand-in, signed in as the seed member.
@RunWith(RobolectricTestRunner::class)
class FoodTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before fun signIn() = backend.signIn("member@fittrack.test", "member123")

    /** Scrolls the day's list to the node and returns it. */
    private fun inList(m: SemanticsMatcher) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(m).let { compose.onNode(m) }

    private fun dialogField(label: String) = compose.onNode(hasSetTextAction() and hasText(label) and hasAnyAncestor(isDialog()))

    private fun serverLog() = runBlocking { ApiClient.getApi().getDailyFoodLogs(today).body()!!.logs }

    private fun onFoodTab(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use {
        compose.onNode(hasText("Food") and hasClickAction()).performClick()
        block()
    }

    @Test
    fun dayLogByMealWithTotalsAndDelete() {
        runBlocking { ApiClient.getApi().addFoodLog(AddFoodLogRequest(today, "lunch", "Test oats", 300f, 10f, 50f, 5f)) }
        runBlocking { ApiClient.getApi().addFoodLog(AddFoodLogRequest(today, "snack", "Apple", 95f, 0.5f, 25f, 0.3f)) }
        onFoodTab {
            compose.waitFor("395 / 2000 kcal", substring = true)
            compose.onNodeWithText("11 / 120 g").assertExists()
            inList(hasText("300 kcal")).assertExists()
            inList(hasText("Test oats")).assertExists()
            inList(hasText("No breakfast logged yet")).assertExists()
            inList(hasText("95 kcal")).assertExists()
            inList(hasContentDescription("Delete Test oats")).performClick()
            compose.waitFor("No lunch logged yet", substring = true)
            compose.onNodeWithText("Test oats").assertDoesNotExist()
            assertEquals(listOf("Apple"), serverLog().map { it.customName })
        }
    }

    @Test
    fun dayLoadsUnderANativeDigitLocale() {
        runBlocking { ApiClient.getApi().addFoodLog(AddFoodLogRequest(today, "lunch", "Test oats", 300f, 10f, 50f, 5f)) }
        inLocale("ar") { onFoodTab { compose.waitFor("300 / 2000 kcal", substring = true) } }
    }

    @Test
    fun aiEstimateThenQuickLogToSnack() {
        runBlocking { ApiClient.getApi().addFoodLog(AddFoodLogRequest(today, "lunch", "Apple", 95f, 0.5f, 25f, 0.3f)) }
        onFoodTab {
            inList(hasText("Estimate")).performClick() // blank: nothing sent, nothing shown
            compose.onNodeWithText("Quick log to:").assertDoesNotExist()
            inList(hasSetTextAction() and hasText("e.g. 200g chicken rice")).performTextInput("200g chicken rice")
            inList(hasText("Estimate")).performClick()
            compose.waitFor("Chicken rice (200 g)", substring = true)
            compose.onNodeWithText("326 kcal • P 16g • C 42g • F 11g").assertExists()
            compose.onNodeWithText("After logging: 1579 kcal left today").assertExists()
            inList(hasContentDescription("Delete Apple")).performClick() // the line follows the day shown
            compose.waitFor("No lunch logged yet")
            inList(hasText("After logging: 1674 kcal left today")).assertExists()
            inList(hasText("No breakfast logged yet")) // lifts the quick-log buttons clear of the FAB
            compose.onNode(hasText("Snack") and hasClickAction()).performClick()
            compose.waitFor("Logged to Snack successfully!", substring = true)
            assertEquals("snack", serverLog().single().mealType)
            inList(hasContentDescription("Delete Chicken rice (200 g)")).assertExists()
            inList(hasText("326 / 2000 kcal")).assertExists()
            compose.onNodeWithText("After logging: 1674 kcal left today").assertExists() // not counted twice
            inList(hasSetTextAction()).performTextReplacement("a bowl of moon rocks")
            inList(hasText("Estimate")).performClick() // fails; the logged estimate stays on screen
            compose.waitFor("Could not analyze meal", substring = true)
            compose.onNodeWithText("After logging: 1674 kcal left today").assertExists()
        }
    }

    @Test
    fun failedEstimateShowsMessage() = onFoodTab {
        inList(hasSetTextAction() and hasText("e.g. 200g chicken rice")).performTextInput("a bowl of moon rocks")
        inList(hasText("Estimate")).performClick()
        compose.waitFor("Could not analyze meal. Please check the wording and try again.", substring = true)
    }

    @Test
    fun customEntryWithAutoFill() = onFoodTab {
        compose.onNodeWithContentDescription("Add Food Entry").performClick()
        compose.onNodeWithText("Snack").performClick()
        dialogField("e.g. 200g chicken rice").performTextInput("2 eggs")
        compose.onNodeWithText("Auto-Fill").performClick()
        compose.waitFor("Computed via Stand-in nutrient table", substring = true)
        dialogField("Food Name").assert(hasText("Egg (100 g)"))
        dialogField("Calories").assert(hasText("143"))
        compose.onNodeWithText("Save Entry").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        val saved = serverLog().single()
        assertEquals("snack" to "Egg (100 g)", saved.mealType to saved.customName)
        inList(hasText("Egg (100 g)")).assertExists()
    }

    @Test
    fun blankNameSavesNothing() = onFoodTab {
        compose.onNodeWithContentDescription("Add Food Entry").performClick()
        dialogField("Calories").performTextInput("200")
        compose.onNodeWithText("Save Entry").performClick()
        compose.onNodeWithText("Add Custom Food Entry").assertExists()
        assertEquals(0, serverLog().size)
    }
}
