package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

// ─── Pedometer / Steps ───────────────────────────────────────────────────────

data class DailyStepsResponse(
    val success: Boolean,
    val date: String? = null,
    val steps: Int = 0,
    @SerializedName("target_steps") val targetSteps: Int = 10000,
    @SerializedName("calories_burned") val caloriesBurned: Double = 0.0,
    @SerializedName("duration_min") val durationMin: Int = 0,
    @SerializedName("distance_km") val distanceKm: Double = 0.0,
    val source: String? = null
)
