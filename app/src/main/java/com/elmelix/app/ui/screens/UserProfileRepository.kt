package com.elmelix.app.ui.screens

import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.getErrorMessage

// Profile writes made outside the screen's own load and save paths.
object UserProfileRepository {
    /**
     * Has the server calculate the targets for these inputs (profile/calculate-targets), then stores
     * the inputs and the targets on the profile (POST profile, with the profile's keys). Throws with
     * the server's message when either step fails.
     */
    suspend fun calculateAndSaveTargets(
        gender: String,
        heightCm: Double,
        targetWeightKg: Double,
        activityLevel: String,
        goal: String
    ) {
        val api = ApiClient.getApi()
        val calculation = api.calculateManualTargets(
            mapOf(
                "gender" to gender,
                "weight_kg" to targetWeightKg,
                "height_cm" to heightCm,
                "activity_level" to activityLevel,
                "goal" to goal,
            )
        )
        val targets = calculation.body()?.targets
        if (!calculation.isSuccessful || calculation.body()?.success != true || targets == null) {
            throw Exception(calculation.getErrorMessage("Calculation failed"))
        }
        val response = api.updateProfile(
            mapOf(
                "gender" to gender,
                "height_cm" to heightCm,
                "target_weight_kg" to targetWeightKg,
                "activity_level" to activityLevel,
                "goal" to goal,
                "daily_calorie_target" to targets.dailyCalorieTarget,
                "protein_target_g" to targets.proteinTargetG,
                "carbs_target_g" to targets.carbsTargetG,
                "fat_target_g" to targets.fatTargetG,
                "fiber_target_g" to targets.fiberTargetG,
                "water_target_ml" to targets.waterTargetMl,
            )
        )
        if (!response.isSuccessful || response.body()?.success != true) {
            throw Exception(response.getErrorMessage("Could not save targets"))
        }
    }
}
