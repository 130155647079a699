package com.elmelix.app

import android.Manifest
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.health.connect.client.HealthConnectClient
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AddFoodLogRequest
import com.elmelix.app.data.sensor.StepSensorManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

// The Dashboard, the first tab after login, against the stand-in (member@fittrack.test).
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @Before
    fun signIn() {
        backend.signIn("member@fittrack.test", "member123")
        StepSensorManager.stopTracking() // the object outlives the previous test's SensorManager
    }

    private fun has(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun serverSteps() = runBlocking { ApiClient.getApi().getDailySteps(today).body()!!.steps }

    @Test
    fun todaysSummary() {
        runBlocking { ApiClient.getApi().addFoodLog(AddFoodLogRequest(today, "lunch", "Pasta", 2150f, 60f, 300f, 70f)) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("2150 / 2000 kcal")
            compose.onNodeWithText("150 kcal over").assertExists()
            compose.waitFor("0 / 3000 ml")
            compose.waitFor("Weight: 75.2 / 70.0 kg")
            // Today's routine day when the routine has one for this weekday, else the routine's name.
            compose.waitUntil(20_000) { has("Strength Foundations") || has("prescribed exercises for today", true) }
            click("Open Routine →")
            compose.onNode(hasText("Workouts") and isSelected()).assertExists()
        }
    }

    @Test
    fun waterUnderANativeDigitLocale() = inLocale("ar") {
        ActivityScenario.launch(MainActivity::class.java).use {
            click("+250 ml")
            compose.waitFor("250 / 3000 ml")
        }
    }

    @Test
    fun waterButtonsChangeTheTotal() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("0 / 3000 ml")
            click("+250 ml")
            compose.waitFor("250 / 3000 ml")
            click("+500 ml")
            compose.waitFor("750 / 3000 ml")
            click("Undo")
            compose.waitFor("250 / 3000 ml")
        }
    }

    @Test
    fun tappingANotificationMarksItRead() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("2")
            compose.onNodeWithContentDescription("Notifications").performClick()
            compose.onNodeWithText("New routine assigned").performClick()
            compose.waitFor("1")
            compose.onNodeWithText("2").assertDoesNotExist()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Welcome to FitTrack").assertDoesNotExist()
        }
    }

    @Test
    fun markAllRead() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("2")
            compose.onNodeWithContentDescription("Notifications").performClick()
            compose.onNodeWithText("Mark all read").performClick()
            compose.waitForGone("2")
            assertEquals(0, runBlocking { ApiClient.getApi().getNotifications().body()!!.unreadCount })
        }
    }

    @Test
    fun stepsCard() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val sensorManager = shadowOf(app.getSystemService(SensorManager::class.java))
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { shadowOf(it).setName("Step Counter") }
        sensorManager.addSensor(sensor)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("2") // the dashboard's load has ended
            shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
            click("Enable Phone Sensor Auto-Tracking")
            compose.waitForIdle() // the granted result arrives through the main looper
            assertTrue(sensorManager.hasListener(StepSensorManager, sensor))
            listOf(1000f, 1042f).forEach { sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(it)).build()) }
            compose.waitFor("42 / 10000 steps")
            compose.onNodeWithContentDescription("Sync steps").performScrollTo().performClick()
            compose.waitUntil(20_000) { serverSteps() == 42 }
            click("+500 Test Steps")
            compose.waitFor("542 / 10000 steps")
            compose.waitUntil(20_000) { serverSteps() == 542 }
            click("Apps & Sources")
            assertEquals(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS, shadowOf(app).nextStartedActivity.action)
        }
    }
}
