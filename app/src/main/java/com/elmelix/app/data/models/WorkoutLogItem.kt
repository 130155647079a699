package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

// ── Workout Log ───────────────────────────────────────────────────────────────

data class WorkoutLogItem(
    val id: Int,
    val date: String,
    val activity: String,
    @SerializedName("duration_min") val durationMin: Int,
    @SerializedName("calories_burned") val caloriesBurned: Float,
    val notes: String?
)
