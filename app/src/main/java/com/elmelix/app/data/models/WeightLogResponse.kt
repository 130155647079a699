/*
 * Carries a parsed weight-log reply: a success flag, nullable target and current kilograms, and
 * the entries.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class WeightLogResponse(
    val success: Boolean,
    @SerializedName("target_weight_kg") val targetWeightKg: Float?,
    @SerializedName("current_weight_kg") val currentWeightKg: Float?,
    val logs: List<WeightLogItem>
)
