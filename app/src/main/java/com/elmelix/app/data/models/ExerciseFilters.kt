/*
 * Holds three string lists, two of them read by Gson from snake_case JSON keys.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class ExerciseFilters(
    @SerializedName("body_parts") val bodyParts: List<String>,
    @SerializedName("target_muscles") val targetMuscles: List<String>,
    val equipment: List<String>
)
