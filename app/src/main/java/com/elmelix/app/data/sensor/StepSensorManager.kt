/*
 * Counts the user's steps for the current day from the phone's hardware step counter or step
 * detector, persists the running total in SharedPreferences, and publishes it with derived
 * calories, distance and duration through a StateFlow. init must run first: it loads or resets the
 * day's stored values, registers the sensor listener when allowed, checks Health Connect and
 * schedules background sync. Without init, the tracking and Health Connect methods return early
 * and preference reads and writes are skipped. Each sensor event, Health Connect read, manual
 * entry or server fetch funnels into updateTodaySteps, which stores the total, rebuilds the
 * published state and pushes it to the backend every 100 steps. The stored baseline and offset let
 * the daily count survive reboots, day changes and extra steps that the counter never saw.
 */
package com.elmelix.app.data.sensor

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.data.models.SaveStepsRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A single shared instance that is also the sensor listener, so registration and unregistration
 * both pass this object.
 */
object StepSensorManager : SensorEventListener {
    private const val TAG = "StepSensorManager"
    private const val PREFS_NAME = "fittrack_step_sensor_prefs"

    // SharedPreferences keys
    private const val KEY_TODAY_STEPS = "pref_today_steps"
    /**
     * Raw counter value that counts as zero steps for today; -1 means no counter event has set it
     * since the last daily reset.
     */
    private const val KEY_BASELINE_STEPS = "pref_baseline_steps"
    private const val KEY_TARGET_STEPS = "pref_target_steps"
    private const val KEY_DATE = "pref_date"
    /**
     * Steps added on top of the counter distance: carried across a reboot, or added by manual
     * entry or a server merge.
     */
    private const val KEY_REBOOT_OFFSET = "pref_reboot_offset"
    /**
     * Daily total that the server last accepted, used for the 100-step sync threshold.
     */
    private const val KEY_LAST_SYNCED_STEPS = "pref_last_synced_steps"
    /**
     * Label of the source that produced the current total; it is restored on the next init.
     */
    private const val KEY_ACTIVE_SOURCE = "pref_active_source"

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null

    private var sensorManager: SensorManager? = null
    private var stepCounterSensor: Sensor? = null
    private var stepDetectorSensor: Sensor? = null
    /**
     * Tracks whether the listener is registered so that startTracking never registers twice and
     * stopTracking only unregisters once.
     */
    private var isListenerRegistered = false

    /**
     * Work runs on Main by default; network and Health Connect calls switch to IO and post state
     * changes back to Main. SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The single published state; every change replaces it with a modified copy.
     */
    private val _stepData = MutableStateFlow(StepActivityData())
    val stepData: StateFlow<StepActivityData> = _stepData.asStateFlow()

    private var lastRawHardwareSteps = -1

    /**
     * Initialize step sensor manager and load persisted parameters.
     */
    fun init(context: Context) {
        // The application context is kept, so this long-lived object does not hold a shorter-lived
        // context passed by the caller.
        val ctx = context.applicationContext
        appContext = ctx
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        sensorManager = ctx.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        stepCounterSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        stepDetectorSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)

        // Either sensor type counts as available; the name falls back to a fixed label when
        // neither exists.
        val hasSensor = stepCounterSensor != null || stepDetectorSensor != null
        val sensorName = stepCounterSensor?.name ?: stepDetectorSensor?.name ?: "Hardware Motion Sensor"
        val hasPerm = hasPermission(ctx)

        val todayStr = getTodayDateString()
        // The empty default never equals a real date, so a first launch takes the new-day branch.
        val savedDate = prefs?.getString(KEY_DATE, "") ?: ""
        val savedTarget = prefs?.getInt(KEY_TARGET_STEPS, 10000) ?: 10000
        val savedActiveSource = prefs?.getString(KEY_ACTIVE_SOURCE, "Phone Motion Sensor") ?: "Phone Motion Sensor"
        var stepsToday = 0

        // On the same day the stored total is kept. Otherwise the reset sets the baseline to -1 so
        // the next counter event captures a fresh one.
        if (savedDate == todayStr) {
            stepsToday = prefs?.getInt(KEY_TODAY_STEPS, 0) ?: 0
        } else {
            // New day, reset daily step counts
            prefs?.edit()
                ?.putString(KEY_DATE, todayStr)
                ?.putInt(KEY_TODAY_STEPS, 0)
                ?.putInt(KEY_REBOOT_OFFSET, 0)
                ?.putInt(KEY_BASELINE_STEPS, -1)
                ?.putInt(KEY_LAST_SYNCED_STEPS, 0)
                ?.apply()
        }

        // isTracking starts false and only becomes true once startTracking registers the listener.
        _stepData.value = calculateMetrics(stepsToday, savedTarget, hasSensor, false, hasPerm, sensorName, savedActiveSource)
        Log.d(TAG, "Initialized: hasSensor=$hasSensor, permGranted=$hasPerm, stepsToday=$stepsToday")

        // Without permission or a sensor, the state still shows those flags so the UI can explain
        // why nothing is counting.
        if (hasPerm && hasSensor) {
            startTracking()
        }

        refreshHealthConnectStatus()
        schedulePeriodicBackgroundSync(ctx)
    }

    fun schedulePeriodicBackgroundSync(context: Context) {
        try {
            // Fifteen minutes is WorkManager's minimum periodic interval. The KEEP policy leaves
            // an already-scheduled job untouched, so repeated init calls do not restart its timer.
            val periodicWork = PeriodicWorkRequestBuilder<StepSyncWorker>(
                15, TimeUnit.MINUTES
            ).build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "fittrack_step_sync",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWork
            )
            Log.i(TAG, "Scheduled 15-minute periodic auto step sync worker")
        } catch (e: Exception) {
            Log.w(TAG, "Could not schedule WorkManager: ${e.message}")
        }
    }

    fun hasPermission(context: Context? = appContext): Boolean {
        val ctx = context ?: return false
        // ACTIVITY_RECOGNITION became a runtime permission on Android 10 (Q); older versions treat
        // it as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    fun startTracking() {
        val ctx = appContext ?: return
        val sm = sensorManager ?: return
        if (!hasPermission(ctx)) {
            _stepData.value = _stepData.value.copy(hasPermission = false, isTracking = false)
            Log.w(TAG, "Cannot start tracking: ACTIVITY_RECOGNITION permission not granted")
            return
        }

        if (isListenerRegistered) return

        // The cumulative step counter is preferred; the detector, which fires once per step, is
        // the fallback.
        val sensorToUse = stepCounterSensor ?: stepDetectorSensor
        if (sensorToUse != null) {
            val registered = sm.registerListener(this, sensorToUse, SensorManager.SENSOR_DELAY_UI)
            // registerListener returns false when registration fails, so isTracking reflects what
            // actually happened.
            isListenerRegistered = registered
            _stepData.value = _stepData.value.copy(
                isTracking = registered,
                hasPermission = true,
                sensorName = sensorToUse.name
            )
            Log.i(TAG, "Hardware step tracking registered: $registered (${sensorToUse.name})")
        } else {
            _stepData.value = _stepData.value.copy(isSensorAvailable = false, isTracking = false)
            Log.w(TAG, "No step counter or step detector sensor available on this hardware")
        }
    }

    fun stopTracking() {
        if (isListenerRegistered) {
            // Unregistering without a sensor argument removes this listener from every sensor it
            // was attached to.
            sensorManager?.unregisterListener(this)
            isListenerRegistered = false
            _stepData.value = _stepData.value.copy(isTracking = false)
            Log.d(TAG, "Hardware step tracking stopped")
        }
    }

    fun refreshHealthConnectStatus() {
        val ctx = appContext ?: return
        val available = HealthConnectManager.isAvailable(ctx)
        _stepData.value = _stepData.value.copy(isHealthConnectAvailable = available)
        if (available) {
            // The permission check runs on IO; the resulting flag is written back on Main.
            scope.launch(Dispatchers.IO) {
                val hasPerms = HealthConnectManager.hasPermissions(ctx)
                launch(Dispatchers.Main) {
                    _stepData.value = _stepData.value.copy(isHealthConnectConnected = hasPerms)
                }
                if (hasPerms) {
                    // syncFromHealthConnect starts its own coroutine, so calling it from this IO
                    // coroutine does not block it.
                    syncFromHealthConnect()
                }
            }
        }
    }

    fun syncFromHealthConnect(onComplete: ((Int) -> Unit)? = null) {
        val ctx = appContext ?: return
        if (!HealthConnectManager.isAvailable(ctx)) {
            onComplete?.invoke(0)
            return
        }
        scope.launch(Dispatchers.IO) {
            try {
                val hcSteps = HealthConnectManager.readTodaySteps(ctx).toInt()
                val sources = HealthConnectManager.readContributingSources(ctx)
                val fitnessApps = HealthConnectManager.getInstalledFitnessApps(ctx)
                
                // The label lists the contributing sources joined by a bullet, or else the
                // installed fitness apps without Health Connect itself, or else a fixed label.
                val sourceStr = when {
                    sources.isNotEmpty() -> sources.joinToString(" • ")
                    fitnessApps.isNotEmpty() -> fitnessApps.filter { it != "Health Connect" }.joinToString(" / ")
                    else -> "Google Fit / Samsung Health"
                }
                launch(Dispatchers.Main) {
                    // A zero reading leaves the total alone but still marks Health Connect as
                    // connected.
                    if (hcSteps > 0) {
                        val oldSteps = _stepData.value.stepsToday
                        // Health Connect can raise the total but never lower it. For example,
                        // local 3200 and Health Connect 2900 keep 3200, yet the source label still
                        // switches to sourceStr.
                        val combinedSteps = maxOf(oldSteps, hcSteps)
                        _stepData.value = _stepData.value.copy(
                            isHealthConnectConnected = true,
                            healthConnectSteps = hcSteps
                        )
                        updateTodaySteps(combinedSteps, source = sourceStr)
                        Log.i(TAG, "Health Connect steps synced: $hcSteps from $sourceStr (Combined: $combinedSteps)")
                    } else {
                        _stepData.value = _stepData.value.copy(isHealthConnectConnected = true)
                    }
                    onComplete?.invoke(hcSteps)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error syncing Health Connect steps: ${e.message}")
                launch(Dispatchers.Main) {
                    onComplete?.invoke(0)
                }
            }
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return

        // Date, baseline and offset are re-read from preferences on every event, so changes made
        // by init, carryOver or a rollover take effect right away.
        val todayStr = getTodayDateString()
        val savedDate = prefs?.getString(KEY_DATE, "") ?: ""
        var baseline = prefs?.getInt(KEY_BASELINE_STEPS, -1) ?: -1
        var rebootOffset = prefs?.getInt(KEY_REBOOT_OFFSET, 0) ?: 0

        if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
            // The step counter reports cumulative steps since boot, not since midnight.
            val rawSteps = event.values[0].toInt()
            lastRawHardwareSteps = rawSteps

            // On the first counter event of a new day, the current raw value becomes the baseline,
            // so today starts at zero.
            if (savedDate != todayStr) {
                // Day rollover detected! Reset daily baseline and daily step count, and drop
                // yesterday's Health Connect total.
                baseline = rawSteps
                rebootOffset = 0
                prefs?.edit()
                    ?.putString(KEY_DATE, todayStr)
                    ?.putInt(KEY_BASELINE_STEPS, baseline)
                    ?.putInt(KEY_REBOOT_OFFSET, 0)
                    ?.putInt(KEY_TODAY_STEPS, 0)
                    ?.putInt(KEY_LAST_SYNCED_STEPS, 0)
                    ?.apply()
                // Yesterday's Health Connect total must not carry into the max comparison below.
                _stepData.value = _stepData.value.copy(healthConnectSteps = 0)
            } else {
                // -1 is left by the daily reset in init, so the first event of the day takes the
                // current raw value as zero.
                if (baseline == -1) {
                    // First run of the day
                    baseline = rawSteps
                    prefs?.edit()?.putInt(KEY_BASELINE_STEPS, baseline)?.apply()
                } else if (rawSteps < baseline) {
                    // Device was rebooted! Hardware counter is smaller than our stored baseline.
                    // We must carry over the steps we already recorded today!
                    rebootOffset = prefs?.getInt(KEY_TODAY_STEPS, 0) ?: 0
                    // The offset is replaced rather than increased, because the stored total
                    // already contains any earlier offset.
                    baseline = rawSteps // New hardware baseline
                    prefs?.edit()
                        ?.putInt(KEY_BASELINE_STEPS, baseline)
                        ?.putInt(KEY_REBOOT_OFFSET, rebootOffset)
                        ?.apply()
                }
            }

            // The counter reports steps since boot, so today's count is the distance from the
            // day's baseline plus steps carried over a reboot, manual entry or server merge.
            // Example: baseline 5000, raw 5800, offset 0 gives 800. After a reboot, raw 30 sets
            // baseline 30 and offset 800, so raw 130 gives 900.
            val stepsTodayRaw = maxOf(0, rawSteps - baseline + rebootOffset)
            // The larger of the Health Connect total and the sensor-derived total wins, and the
            // source label follows whichever won.
            val hcSteps = _stepData.value.healthConnectSteps

            if (hcSteps > stepsTodayRaw) {
                updateTodaySteps(hcSteps, source = "Google Fit / Samsung Health")
            } else {
                updateTodaySteps(stepsTodayRaw, source = "Phone Motion Sensor")
            }
        } else if (event.sensor.type == Sensor.TYPE_STEP_DETECTOR) {
            // The detector reports 1.0 for each detected step.
            if (event.values[0] == 1.0f) {
                // Step detector fires 1.0 for every step taken. Increment corresponding count!
                if (savedDate != todayStr) {
                    // A new day starts at one step, since this event is itself a step.
                    prefs?.edit()
                        ?.putString(KEY_DATE, todayStr)
                        ?.putInt(KEY_TODAY_STEPS, 1)
                        ?.putInt(KEY_LAST_SYNCED_STEPS, 0)
                        ?.apply()
                    updateTodaySteps(1)
                } else {
                    // The stored total is used instead of the StateFlow, so any value persisted by
                    // updateTodaySteps is included.
                    val currentSteps = prefs?.getInt(KEY_TODAY_STEPS, 0) ?: 0
                    updateTodaySteps(currentSteps + 1)
                }
            }
        }
    }

    /**
     * Accuracy changes do not affect counting.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Do nothing
    }

    /**
     * When no source is passed, the current label is kept.
     */
    private fun updateTodaySteps(steps: Int, source: String = _stepData.value.activeSource) {
        val targetSteps = _stepData.value.targetSteps
        // The total is stored before anything else, so the next detector or reboot calculation
        // reads this value.
        prefs?.edit()
            ?.putInt(KEY_TODAY_STEPS, steps)
            ?.putString(KEY_ACTIVE_SOURCE, source)
            ?.apply()

        // calculateMetrics builds fresh state from sensor flags, and the copy restores the Health
        // Connect fields that calculateMetrics does not set.
        val updatedData = calculateMetrics(
            steps = steps,
            target = targetSteps,
            hasSensor = _stepData.value.isSensorAvailable,
            isTracking = _stepData.value.isTracking,
            hasPerm = _stepData.value.hasPermission,
            sensorName = _stepData.value.sensorName,
            activeSource = source
        ).copy(
            isHealthConnectAvailable = _stepData.value.isHealthConnectAvailable,
            isHealthConnectConnected = _stepData.value.isHealthConnectConnected,
            healthConnectSteps = _stepData.value.healthConnectSteps
        )
        _stepData.value = updatedData

        // Sync with backend automatically every 100 steps or if first step of day
        val lastSynced = prefs?.getInt(KEY_LAST_SYNCED_STEPS, 0) ?: 0
        // A sync needs at least 100 new steps since the last accepted sync, or the very first step
        // of the day. For example, last synced 1200 triggers at 1300 but not at 1299.
        if (SessionManager.isLoggedIn() && (steps - lastSynced >= 100 || steps == 1)) {
            syncStepsWithBackend()
        }
    }

    fun addManualSteps(additionalSteps: Int) {
        // Adding the steps to the offset keeps them after the next counter event. For example,
        // baseline 5000, raw 5800 and offset 0 give 800; adding 200 gives 1000, and raw 5810 then
        // gives 1010.
        val currentSteps = _stepData.value.stepsToday
        carryOver(additionalSteps)
        updateTodaySteps(currentSteps + additionalSteps, source = "Manual / Simulation")
        // The backend is updated right away, whatever the 100-step threshold says.
        syncStepsWithBackend() // Sync immediately
    }

    /** Adds steps that the counter did not see to the offset, so the next counter event keeps them. */
    private fun carryOver(steps: Int) {
        // Reads the stored offset and writes it back increased by the given steps, which may be
        // any difference the caller passes.
        prefs?.edit()?.putInt(KEY_REBOOT_OFFSET, (prefs?.getInt(KEY_REBOOT_OFFSET, 0) ?: 0) + steps)?.apply()
    }

    fun setTargetSteps(newTarget: Int) {
        // Targets below 1000 are raised to 1000; for example, 500 becomes 1000. The target is
        // stored locally and not sent anywhere here.
        val targetClamped = maxOf(1000, newTarget)
        prefs?.edit()?.putInt(KEY_TARGET_STEPS, targetClamped)?.apply()
        
        val currentData = _stepData.value
        _stepData.value = currentData.copy(targetSteps = targetClamped)
    }

    fun syncStepsWithBackend(onComplete: ((Boolean) -> Unit)? = null) {
        if (!SessionManager.isLoggedIn()) {
            onComplete?.invoke(false)
            return
        }
        
        // The request is built from this snapshot, so the last synced count records the snapshot's
        // steps even if the count moves during the call.
        val currentData = _stepData.value
        _stepData.value = currentData.copy(isSyncing = true)

        scope.launch(Dispatchers.IO) {
            try {
                val req = SaveStepsRequest(
                    date = getTodayDateString(),
                    steps = currentData.stepsToday,
                    caloriesBurned = currentData.caloriesBurned,
                    durationMin = currentData.durationMin,
                    distanceKm = currentData.distanceKm,
                    source = currentData.activeSource
                )
                val response = ApiClient.getApi().saveDailySteps(req)
                // A sync only counts as accepted when the HTTP status is a success and the body's
                // success flag is true.
                if (response.isSuccessful && response.body()?.success == true) {
                    prefs?.edit()?.putInt(KEY_LAST_SYNCED_STEPS, currentData.stepsToday)?.apply()
                    Log.i(TAG, "Daily steps synced with server successfully: ${currentData.stepsToday} steps (${currentData.activeSource})")
                    
                    launch(Dispatchers.Main) {
                        _stepData.value = _stepData.value.copy(isSyncing = false)
                        onComplete?.invoke(true)
                    }
                } else {
                    Log.w(TAG, "Sync failed: ${response.code()} ${response.message()}")
                    launch(Dispatchers.Main) {
                        _stepData.value = _stepData.value.copy(isSyncing = false)
                        onComplete?.invoke(false)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error syncing steps: ${e.message}")
                launch(Dispatchers.Main) {
                    _stepData.value = _stepData.value.copy(isSyncing = false)
                    onComplete?.invoke(false)
                }
            }
        }
    }

    /**
     * Only a logged-in session fetches; any failure is logged and leaves the local state
     * unchanged.
     */
    fun fetchServerSteps(date: String = getTodayDateString()) {
        if (!SessionManager.isLoggedIn()) return
        scope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient.getApi().getDailySteps(date)
                if (response.isSuccessful && response.body()?.success == true) {
                    val bodyResponse = response.body()!!
                    val serverSteps = bodyResponse.steps
                    val serverTarget = bodyResponse.targetSteps
                    
                    launch(Dispatchers.Main) {
                        val currentLocalSteps = _stepData.value.stepsToday
                        val currentTarget = _stepData.value.targetSteps
                        
                        // The server can only raise the local count. The difference goes into the
                        // offset, so later counter events keep it; for example, local 800 and
                        // server 1500 add 700 to the offset.
                        val mergedSteps = maxOf(currentLocalSteps, serverSteps)
                        // A server target of zero or less keeps the local target.
                        val mergedTarget = if (serverTarget > 0) serverTarget else currentTarget

                        if (mergedSteps != currentLocalSteps) {
                            carryOver(mergedSteps - currentLocalSteps)
                            updateTodaySteps(mergedSteps)
                        }
                        if (mergedTarget != currentTarget) {
                            setTargetSteps(mergedTarget)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Could not fetch server steps: ${e.message}")
            }
        }
    }

    /**
     * Derives calories, distance and duration linearly from steps, truncating rather than
     * rounding. For example, 2537 steps give 101.4 kcal, 1.92 km and 25 minutes.
     */
    private fun calculateMetrics(
        steps: Int,
        target: Int,
        hasSensor: Boolean,
        isTracking: Boolean,
        hasPerm: Boolean,
        sensorName: String,
        activeSource: String = "Phone Motion Sensor"
    ): StepActivityData {
        // Calories: ~0.04 kcal per step
        val cal = (steps * 0.04 * 10).toInt() / 10.0
        // Distance: ~0.00076 km per step (stride length ~0.76 meters)
        val dist = (steps * 0.00076 * 100).toInt() / 100.0
        // Walking duration: ~100 steps per minute
        val duration = maxOf(0, steps / 100)
        
        // lastUpdated is the wall-clock time of this recomputation, formatted for the device
        // locale.
        val formatter = SimpleDateFormat("h:mm a", Locale.getDefault())
        val updateTimeStr = formatter.format(Date())

        return StepActivityData(
            stepsToday = steps,
            targetSteps = target,
            caloriesBurned = cal,
            distanceKm = dist,
            durationMin = duration,
            isSensorAvailable = hasSensor,
            isTracking = isTracking,
            hasPermission = hasPerm,
            sensorName = sensorName,
            lastUpdated = updateTimeStr,
            activeSource = activeSource
        )
    }

    /**
     * A fixed Locale.US date keeps the stored day key and the server's date parameter in the same
     * format on every device.
     */
    private fun getTodayDateString(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return formatter.format(Date())
    }
}
