package com.elmelix.app.data.sensor

/**
 * Data class representing the current step/activity data.
 */
data class StepActivityData(
    val stepsToday: Int = 0,
    val targetSteps: Int = 10000,
    val caloriesBurned: Double = 0.0,
    val distanceKm: Double = 0.0,
    val durationMin: Int = 0,
    val isSensorAvailable: Boolean = true,
    val isTracking: Boolean = false,
    val hasPermission: Boolean = false,
    val sensorName: String = "",
    val lastUpdated: String = "",
    val isSyncing: Boolean = false,
    // Health Connect fields
    val isHealthConnectAvailable: Boolean = false,
    val isHealthConnectConnected: Boolean = false,
    val healthConnectSteps: Int = 0,
    val activeSource: String = "Phone Motion Sensor"
)
