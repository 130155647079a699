/*
 * Parsed reply of an AI food calculation, with summed nutrient totals, a per-item list, whether it
 * came from memory and a hit count; snake_case JSON keys are mapped by Gson.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class AiFoodCalculationResponse(
    val success: Boolean = false,
    val provider: String? = null,
    @SerializedName("from_memory") val fromMemory: Boolean? = false,
    @SerializedName("hit_count") val hitCount: Int? = 1,
    @SerializedName("display_name") val displayName: String? = null,
    val query: String? = null,
    val totals: AiFoodTotals? = null,
    val items: List<AiFoodItem>? = emptyList(),
    val error: String? = null
)
