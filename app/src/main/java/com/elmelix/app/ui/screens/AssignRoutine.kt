/*
 * Sends one routine assignment through ApiClient and writes the result into the caller's Compose
 * state holders. On success it sets a success message, closes the assign dialog and calls
 * refreshData. On any failure the message goes to dialogError instead, and the dialog stays open.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AdminRoutineItem
import kotlinx.coroutines.CoroutineScope

internal suspend fun assignRoutine(memberId: Int, memberName: String, selectedPlanId: MutableState<Int?>, startsOnDate: MutableState<String>, successMessage: MutableState<String?>, showAssignRoutineDialog: MutableState<Boolean>, coroutineScope: CoroutineScope, isLoading: MutableState<Boolean>, errorMessage: MutableState<String?>, totalMembers: MutableState<Int>, activeMembers: MutableState<Int>, foodLogsToday: MutableState<Int>, weightLogsToday: MutableState<Int>, membersList: MutableState<List<Map<String, Any>>>, availableRoutines: MutableState<List<AdminRoutineItem>>, dialogError: MutableState<String>, isSubmitting: MutableState<Boolean>) {
    try {
        val body = mapOf(
            "user_id" to memberId,
            "plan_id" to selectedPlanId.value!!,
            "starts_on" to startsOnDate.value.trim()
        )
        val res = ApiClient.getApi().assignRoutine(body)
        // A 2xx response alone is not enough; the body must also report success == true.
        if (res.isSuccessful && res.body()?.success == true) {
            successMessage.value = "Routine assigned to $memberName successfully!"
            showAssignRoutineDialog.value = false
            refreshData(coroutineScope, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)
        } else {
            dialogError.value = res.body()?.error ?: "Failed to assign routine"
        }
    } catch (e: Exception) {
        dialogError.value = e.localizedMessage ?: "Network error"
    } finally {
        // Runs on every path, so the submitting flag is cleared even after exceptions; this
        // function only clears it and never sets it to true.
        isSubmitting.value = false
    }
}
