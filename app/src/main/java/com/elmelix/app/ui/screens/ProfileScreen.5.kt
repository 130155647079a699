package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.getErrorMessage
import com.elmelix.app.data.models.SuggestedTargets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Requests manual targets for the entered values; unparsable numbers fall back to defaults.
private fun calculateManualTargets(
    scope: CoroutineScope,
    weight: MutableState<String>,
    height: MutableState<String>,
    age: MutableState<String>,
    isCalculating: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    gender: MutableState<String>,
    activityLevel: MutableState<String>,
    goal: MutableState<String>,
    calculatedTargets: MutableState<SuggestedTargets?>,
) {
    // Numbers are parsed before launching, so weight, height and age are fixed at call time, while
    // gender, activity level and goal are read when the coroutine runs.
    val w = weight.value.toFloatOrNull() ?: 70f
    val h = height.value.toFloatOrNull() ?: 170f
    val a = age.value.toIntOrNull() ?: 28
    scope.launch {
        isCalculating.value = true
        errorMessage.value = null
        try {
            val response = ApiClient.getApi().calculateManualTargets(
                mapOf(
                    "gender" to gender.value,
                    "weight_kg" to w,
                    "height_cm" to h,
                    "age" to a,
                    "activity_level" to activityLevel.value,
                    "goal" to goal.value,
                )
            )
            // An HTTP success alone is not enough; the body must also report success, otherwise
            // the error path runs.
            if (response.isSuccessful && response.body()?.success == true) {
                // A missing targets field sets the result to null, clearing any earlier one.
                calculatedTargets.value = response.body()?.targets
            } else {
                errorMessage.value = response.getErrorMessage("Calculation failed")
            }
        } catch (e: Exception) {
            errorMessage.value = e.localizedMessage
        } finally {
            // Runs on success, failure and cancellation, so the busy flag is always reset.
            isCalculating.value = false
        }
    }
}
