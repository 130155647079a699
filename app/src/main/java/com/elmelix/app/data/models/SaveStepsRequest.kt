/*
 * Step totals for a date, with calories, minutes and kilometres, serialized by Gson under
 * snake_case keys.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Callers may omit source; it then becomes phone_sensor.
 */
data class SaveStepsRequest(
    val date: String,
    val steps: Int,
    @SerializedName("calories_burned") val caloriesBurned: Double,
    @SerializedName("duration_min") val durationMin: Int,
    @SerializedName("distance_km") val distanceKm: Double,
    val source: String = "phone_sensor"
)
