/*
 * Builds one row of a lazy member list. It reads the member's untyped map fields into typed values
 * with defaults, then shows TrainerMemberCardContent inside a FitTrackCard. None of the
 * MutableState holders are read here; they are only forwarded to TrainerMemberCardContent along
 * with the parsed fields.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elmelix.app.data.models.AdminRoutineItem
import com.elmelix.app.ui.components.FitTrackCard
import kotlinx.coroutines.CoroutineScope

internal class TrainerMemberItem(
    private val items: List<Map<String, Any>>,
    private val selectedClientForTracking: MutableState<Map<String, Any>?>,
    private val showClientTrackerDialog: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val selectedMemberForRoutine: MutableState<Map<String, Any>?>,
    private val showAssignRoutineDialog: MutableState<Boolean>,
    private val selectedMemberForPause: MutableState<Map<String, Any>?>,
    private val pauseReasonText: MutableState<String>,
    private val showPauseDialog: MutableState<Boolean>,
    private val successMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val totalMembers: MutableState<Int>,
    private val activeMembers: MutableState<Int>,
    private val foodLogsToday: MutableState<Int>,
    private val weightLogsToday: MutableState<Int>,
    private val membersList: MutableState<List<Map<String, Any>>>,
    private val availableRoutines: MutableState<List<AdminRoutineItem>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or this lookup throws.
        val member = items[index]
        // Any numeric type is accepted, for example 12.0 gives 12; a missing or non-numeric id
        // becomes 0.
        val id = (member["id"] as? Number)?.toInt() ?: 0
        val name = member["full_name"]?.toString() ?: "Unnamed"
        val email = member["email"]?.toString() ?: ""
        val phone = member["phone"]?.toString()
        // Counts as active for a number that is 1 after toInt (1 or 1.0) or for Boolean true;
        // anything else, including the string "1", counts as inactive.
        val isActive = (member["is_active"] as? Number)?.toInt() == 1 || (member["is_active"] == true)
        val pauseReason = member["suspension_reason"]?.toString()
        // Falls back to 2000 when the target is absent or not a number.
        val targetCal = (member["daily_calorie_target"] as? Number)?.toInt() ?: 2000
        val routineName = member["assigned_plan_name"]?.toString()
        // Stays null when no numeric weight is present, so no fallback weight is passed on.
        val latestWeight = (member["latest_weight_kg"] as? Number)?.toFloat()

        FitTrackCard {
            with(TrainerMemberCardContent(member, isActive, pauseReason, selectedClientForTracking, showClientTrackerDialog, name, email, phone, targetCal, latestWeight, routineName, coroutineScope, id, selectedMemberForRoutine, showAssignRoutineDialog, selectedMemberForPause, pauseReasonText, showPauseDialog, successMessage, isLoading, errorMessage, totalMembers, activeMembers, foodLogsToday, weightLogsToday, membersList, availableRoutines)) { Content() }
        }
    }
}
