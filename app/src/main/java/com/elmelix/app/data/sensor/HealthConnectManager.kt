package com.elmelix.app.data.sensor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * Manages Health Connect integration for reading steps data
 * from external sources like Fitbit, Samsung Health, Google Fit, Mi Band, etc.
 */
object HealthConnectManager {

    private const val TAG = "HealthConnectManager"

    /** Permissions needed to read step data */
    val REQUIRED_PERMISSIONS = setOf(
        HealthPermission.getReadPermission(StepsRecord::class)
    )

    /**
     * Check if Health Connect is available on this device.
     */
    fun isAvailable(context: Context): Boolean {
        // Only SDK_AVAILABLE counts. Any other status, such as one needing a provider update,
        // reports unavailable.
        return HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE
    }

    /**
     * Get SDK availability status for detailed checks.
     */
    fun getSdkStatus(context: Context): Int {
        return HealthConnectClient.getSdkStatus(context)
    }

    /**
     * Open the Health Connect settings page.
     */
    fun openHealthConnectSettings(context: Context) {
        try {
            val intent = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
            // NEW_TASK is required when the context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "Cannot open Health Connect settings: ${e.message}")
            // Fallback: open the Health Connect app in Play Store
            try {
                val playStoreIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding")
                )
                playStoreIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(playStoreIntent)
            } catch (_: Exception) {
                // Silently fail
            }
        }
    }

    /**
     * Get list of known fitness apps installed on this device
     * (Google Fit, Samsung Health, etc.).
     */
    fun getInstalledFitnessApps(context: Context): List<String> {
        val pm = context.packageManager
        val apps = mapOf(
            "com.google.android.apps.fitness" to "Google Fit",
            "com.sec.android.app.shealth" to "Samsung Health",
            "com.fitbit.FitbitMobile" to "Fitbit",
            "com.xiaomi.wearable" to "Mi Fitness",
            "com.google.android.apps.healthdata" to "Health Connect"
        )

        val installed = mutableListOf<String>()
        // Results keep the map's declaration order.
        for ((packageName, displayName) in apps) {
            try {
                // This throws when the package is not installed; that app is then left out.
                pm.getPackageInfo(packageName, 0)
                installed.add(displayName)
            } catch (_: Exception) {
                // App not installed
            }
        }
        return installed
    }

    /**
     * Check if all required Health Connect permissions have been granted.
     */
    suspend fun hasPermissions(context: Context): Boolean {
        // This returns before getOrCreate, which fails when the SDK is not available.
        if (!isAvailable(context)) return false
        return try {
            val client = HealthConnectClient.getOrCreate(context)
            val granted = client.permissionController.getGrantedPermissions()
            // Every permission in REQUIRED_PERMISSIONS must be granted. An empty grant set gives
            // false.
            granted.containsAll(REQUIRED_PERMISSIONS)
        } catch (e: Exception) {
            Log.w(TAG, "Error checking Health Connect permissions: ${e.message}")
            false
        }
    }

    /**
     * Read today's total step count from Health Connect.
     *
     * @return Total steps for today, or 0 if unavailable/no data.
     */
    suspend fun readTodaySteps(context: Context): Long {
        if (!isAvailable(context)) return 0L
        return try {
            val client = HealthConnectClient.getOrCreate(context)
            // This is midnight in the device's default time zone. For example, 14:30 local time
            // gives 00:00 local time of the same day, so "today" follows the user's clock, not
            // UTC.
            val startOfDay = ZonedDateTime.now()
                .truncatedTo(ChronoUnit.DAYS)
                .toInstant()
            val now = Instant.now()

            val request = AggregateRequest(
                metrics = setOf(StepsRecord.COUNT_TOTAL),
                timeRangeFilter = TimeRangeFilter.between(startOfDay, now)
            )

            val result = client.aggregate(request)
            // A missing aggregate means no step records in range. It returns 0, the same value
            // used for errors and unavailability.
            result[StepsRecord.COUNT_TOTAL] ?: 0L
        } catch (e: Exception) {
            Log.e(TAG, "Error reading steps from Health Connect: ${e.message}")
            0L
        }
    }

    /**
     * Read which apps contributed step data to Health Connect today.
     * Returns a human-readable list like ["Google Fit", "Fitbit"].
     */
    suspend fun readContributingSources(context: Context): List<String> {
        if (!isAvailable(context)) return emptyList()
        return try {
            val client = HealthConnectClient.getOrCreate(context)
            val startOfDay = ZonedDateTime.now()
                .truncatedTo(ChronoUnit.DAYS)
                .toInstant()
            val now = Instant.now()

            val request = ReadRecordsRequest(
                recordType = StepsRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startOfDay, now)
            )

            val response = client.readRecords(request)
            // A set keeps one entry per display name, however many records or packages map to it.
            // Insertion order is kept, so the list follows first appearance.
            val sources = mutableSetOf<String>()
            for (record in response.records) {
                val pkg = record.metadata.dataOrigin.packageName
                val name = when {
                    pkg.contains("fitbit") -> "Fitbit"
                    // The "fitbit" branch must stay above this one, because every package
                    // containing "fitbit" also contains "fit" and would otherwise be labelled
                    // here.
                    pkg.contains("fitness") || pkg.contains("fit") -> "Google Fit"
                    pkg.contains("shealth") || pkg.contains("samsung") -> "Samsung Health"
                    pkg.contains("xiaomi") || pkg.contains("zepp") -> "Mi Fitness"
                    else -> "Health Connect"
                }
                sources.add(name)
            }
            sources.toList()
        } catch (e: Exception) {
            Log.w(TAG, "Error reading contributing sources: ${e.message}")
            emptyList()
        }
    }
}
