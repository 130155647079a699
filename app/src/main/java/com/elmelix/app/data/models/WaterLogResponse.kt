/*
 * Carries one date's water summary: success flag, total and target millilitres, and the individual
 * WaterLogItem entries.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class WaterLogResponse(
    val success: Boolean,
    val date: String,
    @SerializedName("total_ml") val totalMl: Int,
    @SerializedName("target_ml") val targetMl: Int,
    val logs: List<WaterLogItem>,
)
