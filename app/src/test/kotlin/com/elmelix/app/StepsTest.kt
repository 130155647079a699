/*
 * Feeds raw cumulative values into a shadow step counter and checks how StepSensorManager turns
 * them into today's steps, derived figures and server syncs. StepSensorManager is a shared object,
 * so start() stops its earlier tracking and re-inits it on this test's SensorManager before each
 * test. eventually idles the Robolectric main looper on each poll so work posted there gets to
 * run. Server state is read and written directly through ApiClient after backend.signIn, and
 * StepSyncWorker runs synchronously through doWork.
 */
package com.elmelix.app

import android.Manifest
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.SaveStepsRequest
import com.elmelix.app.data.sensor.HealthConnectManager
import com.elmelix.app.data.sensor.StepSensorManager
import com.elmelix.app.data.sensor.StepSyncWorker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

// Step counting from a (shadow) step counter, the background sync worker, Health Connect absent.
@RunWith(RobolectricTestRunner::class)
class StepsTest {
    @get:Rule val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The sensor shadow lets tests register the counter and push events to whatever listener
     * StepSensorManager registered.
     */
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER).also { shadowOf(it).setName("Step Counter") }
    /**
     * day and today are fixed when the test instance is built, before any inLocale switch, so
     * server() keeps querying that formatted date.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val today = day.format(Date())
    /**
     * Reads the current state value on each access, not a snapshot.
     */
    private val steps get() = StepSensorManager.stepData.value

    @Before
    fun start() {
        // The sensor and the permission are in place before init, so init can find and use the
        // counter.
        sensors.addSensor(sensor)
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        StepSensorManager.stopTracking() // the object outlives the previous test's SensorManager
        StepSensorManager.init(app)
    }

    /**
     * Each value is a raw cumulative reading delivered to the registered listeners.
     */
    private fun counter(vararg raw: Int) =
        raw.forEach { sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(it.toFloat())).build()) }
    private fun server() = runBlocking { ApiClient.getApi().getDailySteps(today).body()!! }
    private fun eventually(condition: () -> Boolean) {
        // 500 rounds of idle, check and a 10 ms sleep bound the wait at about 5 s.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (condition()) return; Thread.sleep(10) }
        throw AssertionError("condition not met in 5 s")
    }

    @Test
    fun countsFromTheDaysFirstEvent() {
        counter(5000, 5800)
        // The first event, 5000, sets the day's base, so 5800 counts 800; the asserts pin 32 kcal
        // (0.04 per step), 0.6 km and 8 minutes for that count.
        assertEquals(800, steps.stepsToday)
        assertEquals(32.0, steps.caloriesBurned, 0.0)
        assertEquals(0.6, steps.distanceKm, 0.0)
        assertEquals(8, steps.durationMin)
    }

    @Test
    fun rebootCarriesTodaysStepsOver() {
        // The drop from 5800 to 30 is taken as a reboot: 800 is carried and counting restarts from
        // 30, so 130 gives 800 + 100 = 900.
        counter(5000, 5800, 30, 130)
        assertEquals(900, steps.stepsToday)
    }

    @Test
    fun newDayStartsAtZero() {
        backend.signIn("member@fittrack.test", "member123")
        counter(5000, 5800)
        eventually { !steps.isSyncing } // 800 synced
        val yesterday = day.format(Date(System.currentTimeMillis() - 86_400_000))
        // commit writes synchronously, so the next event already sees yesterday as the stored date
        // and starts a new day.
        app.getSharedPreferences("fittrack_step_sensor_prefs", 0).edit().putString("pref_date", yesterday).commit()
        counter(9000)
        // 9000 becomes the new day's base, so it counts 0 and 9010 counts 10.
        assertEquals(0, steps.stepsToday)
        counter(9010)
        assertEquals(10, steps.stepsToday)
        counter(9100) // 100 past the new day's zero, not past yesterday's 800
        assertTrue(steps.isSyncing)
    }

    @Test
    fun manualStepsOutlastTheNextCounterEvent() {
        counter(5000, 5800)
        StepSensorManager.addManualSteps(500)
        counter(5810)
        // 800 from the counter, 500 added by hand and 10 more from the counter give 1310.
        assertEquals(1310, steps.stepsToday)
    }

    @Test
    fun targetClampsAt1000() {
        StepSensorManager.setTargetSteps(500)
        // A target below 1000 is raised to 1000.
        assertEquals(1000, steps.targetSteps)
    }

    @Test
    fun syncsAt100StepsPastTheLastSync() {
        backend.signIn("member@fittrack.test", "member123")
        counter(1000, 1099)
        // 1099 is 99 past the base, one short of the sync threshold.
        assertFalse(steps.isSyncing)
        counter(1100)
        assertTrue(steps.isSyncing)
        eventually { !steps.isSyncing }
        assertEquals(100, server().steps)
        // The last sync was at 100, so 199 is only 99 further and starts no sync.
        counter(1199)
        assertFalse(steps.isSyncing)
    }

    @Test
    fun serverStepsOnlyRaiseTheCount() {
        backend.signIn("member@fittrack.test", "member123")
        counter(0, 50)
        StepSensorManager.setTargetSteps(2000)
        runBlocking { ApiClient.getApi().saveDailySteps(SaveStepsRequest(today, 20, 0.0, 0, 0.0)) }
        StepSensorManager.fetchServerSteps()
        eventually { steps.targetSteps == 10000 } // the server's target: the fetch has been merged
        // The server's 20 is below the local 50, so the local count stays.
        assertEquals(50, steps.stepsToday)
        runBlocking { ApiClient.getApi().saveDailySteps(SaveStepsRequest(today, 400, 0.0, 0, 0.0)) }
        StepSensorManager.fetchServerSteps()
        // The server's 400 exceeds the local count and replaces it; later phone steps add on top
        // of it.
        eventually { steps.stepsToday == 400 }
        counter(60) // 10 more steps on the phone
        assertEquals(410, steps.stepsToday)
    }

    @Test
    fun syncAndWorkerSendAsciiDatesUnderANativeDigitLocale() = inLocale("ar") {
        backend.signIn("member@fittrack.test", "member123")
        counter(1000, 1100)
        eventually { !steps.isSyncing }
        assertEquals(100, server().steps)
        // 142 is 42 past the last sync, below the threshold, so only the worker can upload it.
        counter(1142)
        assertEquals(ListenableWorker.Result.success(), runBlocking { TestListenableWorkerBuilder<StepSyncWorker>(app).build().doWork() })
        assertEquals(142, server().steps)
    }

    @Test
    fun workerUploadsTodaysCountOnlyWhenLoggedIn() {
        counter(1000, 1042)
        val worker = TestListenableWorkerBuilder<StepSyncWorker>(app).build()
        // Logged out, the worker still reports success but sends nothing, as the 0 read after
        // signing in shows.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        backend.signIn("member@fittrack.test", "member123")
        assertEquals(0, server().steps)
        // The same worker instance, run again with a session, uploads the counted 42 with the
        // phone sensor as its source.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        server().let {
            assertEquals(42, it.steps)
            assertEquals("Phone Motion Sensor", it.source)
        }
    }

    @Test
    fun healthConnectAnswersUnavailable() = runBlocking {
        // Under Robolectric, Health Connect reports unavailable, and each query answers with an
        // empty value instead of throwing.
        assertFalse(HealthConnectManager.isAvailable(app))
        assertFalse(HealthConnectManager.hasPermissions(app))
        assertEquals(0L, HealthConnectManager.readTodaySteps(app))
        assertEquals(emptyList<String>(), HealthConnectManager.readContributingSources(app))
        // read starts at -1, so the assert proves the callback ran and passed 0.
        var read = -1
        StepSensorManager.syncFromHealthConnect { read = it }
        assertEquals(0, read)
        StepSensorManager.refreshHealthConnectStatus()
        assertFalse(steps.isHealthConnectAvailable)
    }
}
