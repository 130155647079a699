package com.elmelix.app.data.sensor

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.data.models.SaveStepsRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Background worker that syncs today's step data to the backend.
 */
class StepSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "StepSyncWorker"
    }

    override suspend fun doWork(): Result {
        return try {
            Log.d(TAG, "StepSyncWorker automatic background sync running")
            
            // Initialize session manager
            val context = applicationContext
            // The worker can run when no app screen has started, so the session must be
            // initialised here before isLoggedIn is checked.
            SessionManager.init(context)
            
            // 1. Read today's steps from Health Connect when it is available and permitted
            var healthConnectSteps = 0
            // Used only when Health Connect reports steps; otherwise the phone sensor's own source
            // label is sent.
            var typeLabel = "Phone Motion Sensor"
            if (HealthConnectManager.isAvailable(context) && HealthConnectManager.hasPermissions(context)) {
                healthConnectSteps = HealthConnectManager.readTodaySteps(context).toInt()
                val sources = HealthConnectManager.readContributingSources(context)
                typeLabel = if (sources.isNotEmpty()) {
                    sources.joinToString(" • ")
                } else {
                    "Google Fit / Samsung Health"
                }
                Log.d(TAG, "Health Connect steps read in background: $healthConnectSteps from $typeLabel")
            }

            // 2. Refresh StepSensorManager state from Health Connect
            StepSensorManager.syncFromHealthConnect()
            
            // 3. Verify session
            if (!SessionManager.isLoggedIn()) {
                // Returning success rather than retry keeps WorkManager from rescheduling while
                // logged out.
                return Result.success() // Skip if not logged in, no need to retry
            }

            val data = StepSensorManager.stepData.value
            
            // Select the higher step count between the phone sensor and Health Connect
            val bestSteps = maxOf(data.stepsToday, healthConnectSteps)
            if (bestSteps <= 0) return Result.success()

            // The label follows Health Connect whenever it reported any steps, even when the phone
            // count is the one chosen.
            val activeSource = if (healthConnectSteps > 0) typeLabel else data.activeSource
            
            // The date uses the device's time zone, so "today" ends at local midnight.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val todayDate = dateFormat.format(Date())

            // Estimate calories, active minutes and distance from the step count
            val calories = (bestSteps * 0.04 * 10).toInt() / 10.0
            // Integer division: 1234 steps gives 12 minutes.
            val activeMins = maxOf(0, bestSteps / 100)
            // Truncated to two decimals: 1234 steps gives 0.93784, sent as 0.93.
            val distanceKm = (bestSteps * 0.00076 * 100).toInt() / 100.0

            val syncRequest = SaveStepsRequest(
                date = todayDate,
                steps = bestSteps,
                caloriesBurned = calories,
                durationMin = activeMins,
                distanceKm = distanceKm,
                source = activeSource
            )

            val response = ApiClient.getApi().saveDailySteps(syncRequest)
            if (response.isSuccessful) {
                Log.i(TAG, "Auto-synced $bestSteps steps ($activeSource) with server")
            }
            
            // An unsuccessful response still ends here as success; only thrown exceptions lead to
            // retry.
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "StepSyncWorker error: ${e.message}", e)
            Result.retry()
        }
    }
}
