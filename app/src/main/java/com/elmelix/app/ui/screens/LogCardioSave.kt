/*
 * Sends the cardio fields as a map through the API's workout-log save, then calls onSaved; on any
 * exception it clears isSaving instead, and success leaves isSaving as it was.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient

suspend fun saveCardioLog(
    onSaved: () -> Unit,
    activityName: MutableState<String>,
    durationMin: MutableState<String>,
    caloriesBurned: MutableState<String>,
    isSaving: MutableState<Boolean>,
) {
    try {
        // Fields that fail to parse fall back to defaults, so a duration of "abc" sends 30 and a
        // blank calories field sends 0f.
        val log = mapOf(
            "activity" to activityName.value.trim(),
            "duration_min" to (durationMin.value.toIntOrNull() ?: 30),
            "calories_burned" to (caloriesBurned.value.toFloatOrNull() ?: 0f)
        )
        ApiClient.getApi().saveWorkoutLog(log)
        onSaved()
    } catch (e: Exception) {
        // Saving is only re-enabled when the request fails
        isSaving.value = false
    }
}
