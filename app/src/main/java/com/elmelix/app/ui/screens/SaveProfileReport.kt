/*
 * Sends an edited body report, with the chosen activity level and goal, to the API as a flat field
 * map. If the server accepts it, the function closes the review dialog and passes all the profile
 * state holders to refreshProfile so the screen reloads. Server rejections and thrown exceptions
 * both end up as text in errorMessage instead of leaving this function. The MutableState
 * parameters belong to the caller and are shared with it.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.getErrorMessage
import com.elmelix.app.data.models.BodyReport
import com.elmelix.app.data.models.UserProfile
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope

// Uploads the reviewed body report and reloads the profile once the server accepts it.
internal suspend fun saveProfileReport(
    updatedReport: BodyReport,
    selectedActivity: String,
    selectedGoal: String,
    showReportReviewDialog: MutableState<Boolean>,
    reviewReport: MutableState<BodyReport?>,
    coroutineScope: CoroutineScope,
    isLoadingProfile: MutableState<Boolean>,
    gson: Gson,
    userProfile: MutableState<UserProfile?>,
    whatsappRemindersEnabled: MutableState<Boolean>,
    inappWorkoutReminders: MutableState<Boolean>,
    inappWaterReminders: MutableState<Boolean>,
    reminderMorningHour: MutableState<Int>,
    reminderEveningHour: MutableState<Int>,
    waterReminderIntervalHours: MutableState<Int>,
    bodyReports: MutableState<List<BodyReport>>,
    errorMessage: MutableState<String?>
) {
    try {
        // Only the first four keys are always sent. Each measurement is added only when it is
        // non-null, so a missing value leaves its key out of the request rather than sending null.
        // For example, weightKg 72.5 with a null bodyFatPct gives weight_kg but no body_fat_pct
        // key.
        val body = mutableMapOf<String, Any>().apply {
            put("measured_at", updatedReport.measuredAt)
            put("source_name", updatedReport.sourceName)
            // Activity level and goal come from the selections passed in, not from updatedReport.
            put("activity_level", selectedActivity)
            put("goal", selectedGoal)
            updatedReport.weightKg?.let { put("weight_kg", it) }
            updatedReport.bodyFatPct?.let { put("body_fat_pct", it) }
            updatedReport.bmi?.let { put("bmi", it) }
            updatedReport.totalBodyWaterKg?.let { put("total_body_water_kg", it) }
            updatedReport.proteinMassKg?.let { put("protein_mass_kg", it) }
            updatedReport.fatMassKg?.let { put("fat_mass_kg", it) }
            updatedReport.mineralsKg?.let { put("minerals_kg", it) }
            updatedReport.leanBodyMassKg?.let { put("lean_body_mass_kg", it) }
            updatedReport.visceralFat?.let { put("visceral_fat", it) }
            updatedReport.subcutaneousFatKg?.let { put("subcutaneous_fat_kg", it) }
            updatedReport.bmrKcal?.let { put("bmr_kcal", it) }
            updatedReport.healthScore?.let { put("health_score", it) }
            updatedReport.bodyAge?.let { put("body_age", it) }
            updatedReport.standardWeightKg?.let { put("standard_weight_kg", it) }
            updatedReport.weightControlKg?.let { put("weight_control_kg", it) }
            updatedReport.fatControlKg?.let { put("fat_control_kg", it) }
            updatedReport.muscleControlKg?.let { put("muscle_control_kg", it) }
            updatedReport.bodyType?.let { put("body_type", it) }
            updatedReport.obesityLevel?.let { put("obesity_level", it) }
            updatedReport.healthEvaluation?.let { put("health_evaluation", it) }
            updatedReport.leftArmFatKg?.let { put("left_arm_fat_kg", it) }
            updatedReport.rightArmFatKg?.let { put("right_arm_fat_kg", it) }
            updatedReport.trunkFatKg?.let { put("trunk_fat_kg", it) }
            updatedReport.leftLegFatKg?.let { put("left_leg_fat_kg", it) }
            updatedReport.rightLegFatKg?.let { put("right_leg_fat_kg", it) }
            updatedReport.leftArmMuscleKg?.let { put("left_arm_muscle_kg", it) }
            updatedReport.rightArmMuscleKg?.let { put("right_arm_muscle_kg", it) }
            updatedReport.trunkMuscleKg?.let { put("trunk_muscle_kg", it) }
            updatedReport.leftLegMuscleKg?.let { put("left_leg_muscle_kg", it) }
            updatedReport.rightLegMuscleKg?.let { put("right_leg_muscle_kg", it) }
        }

        val response = ApiClient.getApi().saveBodyReport(body)
        // Both checks must hold. A 2xx reply whose body is missing, or whose success flag is
        // false, goes to the error branch.
        if (response.isSuccessful && response.body()?.success == true) {
            // The dialog and the pending report are cleared only after the server accepts the
            // save. On failure both stay as they were, so the user keeps the edited report.
            showReportReviewDialog.value = false
            reviewReport.value = null
            // The state holders pass through unchanged, and this function writes none of them
            // itself.
            refreshProfile(
                coroutineScope, isLoadingProfile, gson, userProfile, whatsappRemindersEnabled,
                inappWorkoutReminders, inappWaterReminders, reminderMorningHour, reminderEveningHour,
                waterReminderIntervalHours, bodyReports, errorMessage
            )
        } else {
            // The string given here is the default message handed to getErrorMessage.
            errorMessage.value = response.getErrorMessage("Failed to save report")
        }
    } catch (e: Exception) {
        // Exceptions from the request and from the refresh call are caught here, and the message
        // is prefixed for display.
        errorMessage.value = "Error saving report: ${e.localizedMessage}"
    }
}
