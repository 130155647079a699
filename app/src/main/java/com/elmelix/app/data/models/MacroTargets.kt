/*
 * Holds daily calorie and nutrient targets, with Gson mapping the longer JSON keys onto these
 * shorter property names.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class MacroTargets(
    @SerializedName("daily_calorie_target") val calorieTarget: Int = 2000,
    @SerializedName("protein_target_g") val proteinTargetG: Float = 120f,
    @SerializedName("carbs_target_g") val carbsTargetG: Float = 200f,
    @SerializedName("fat_target_g") val fatTargetG: Float = 60f,
    @SerializedName("fiber_target_g") val fiberTargetG: Float = 30f
)
