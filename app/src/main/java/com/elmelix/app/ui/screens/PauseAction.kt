/*
 * Builds the click handler for a member's Pause/Resume button, and the returned lambda captures
 * every state it touches. Pausing only stages the member and opens the reason dialog. Resuming
 * calls setMemberAccessStatus with is_active true and an empty reason, then on success reloads the
 * counts, roster and routines through refreshData.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AdminRoutineItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Pause/Resume button's click. An active member is stored for the pause dialog, which asks
 * for the reason; a paused member is resumed at once and the roster reloads.
 */
internal fun pauseAction(
    isActive: Boolean,
    member: Map<String, Any>,
    coroutineScope: CoroutineScope,
    selectedMemberForPause: MutableState<Map<String, Any>?>,
    pauseReasonText: MutableState<String>,
    showPauseDialog: MutableState<Boolean>,
    id: Int,
    fullName: String,
    successMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    totalMembers: MutableState<Int>,
    activeMembers: MutableState<Int>,
    foodLogsToday: MutableState<Int>,
    weightLogsToday: MutableState<Int>,
    membersList: MutableState<List<Map<String, Any>>>,
    availableRoutines: MutableState<List<AdminRoutineItem>>
): () -> Unit = {
    if (isActive) {
        // The member and a cleared reason are set before the flag shows the dialog, so it never
        // opens with an earlier reason still filled in.
        selectedMemberForPause.value = member
        pauseReasonText.value = ""
        showPauseDialog.value = true
    } else {
        coroutineScope.launch {
            try {
                val res = ApiClient.getApi().setMemberAccessStatus(id, mapOf("is_active" to true, "reason" to ""))
                // Both HTTP success and success == true are required. Otherwise the body's error,
                // or a fixed text, is shown.
                if (res.isSuccessful && res.body()?.success == true) {
                    successMessage.value = "Access resumed for $fullName"
                    refreshData(coroutineScope, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)
                } else {
                    errorMessage.value = res.body()?.error ?: "Failed to resume access"
                }
            } catch (e: Exception) {
                // The exception's localized message is shown, or "Network error" when it has none.
                errorMessage.value = e.localizedMessage ?: "Network error"
            }
        }
    }
}
