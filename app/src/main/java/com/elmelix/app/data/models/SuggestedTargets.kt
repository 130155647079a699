/*
 * Nutrition and energy targets, which Gson maps from snake_case JSON keys onto camelCase
 * properties.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only bmrKcal and tdeeKcal default to null; the other targets fall back to fixed values, such as
 * 2000 kcal or 3000 ml water, when a Kotlin constructor call omits them.
 */
data class SuggestedTargets(
    @SerializedName("bmr_kcal") val bmrKcal: Int? = null,
    @SerializedName("tdee_kcal") val tdeeKcal: Int? = null,
    @SerializedName("daily_calorie_target") val dailyCalorieTarget: Int = 2000,
    @SerializedName("protein_target_g") val proteinTargetG: Float = 120f,
    @SerializedName("carbs_target_g") val carbsTargetG: Float = 200f,
    @SerializedName("fat_target_g") val fatTargetG: Float = 60f,
    @SerializedName("fiber_target_g") val fiberTargetG: Float = 30f,
    @SerializedName("water_target_ml") val waterTargetMl: Int = 3000,
    @SerializedName("activity_level") val activityLevel: String? = "moderate",
    val goal: String? = "fat_loss"
)
