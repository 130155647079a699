package com.elmelix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AdminRoutineItem
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.DailyStepsResponse
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WorkoutLogItem
import kotlinx.coroutines.launch

// Trainer dashboard: holds the screen state and loads stats, the member roster and routines.
@Composable
fun TrainerScreen(
    token: String,
    adminName: String?,
    factory: AdminViewModelFactory,
    onLogout: () -> Unit
) {
    val vm: AdminViewModel = viewModel(factory = factory)
    val scope = rememberCoroutineScope()

    var isLoading     by remember { mutableStateOf(false) }
    var errorMessage  by remember { mutableStateOf<String?>(null) }
    var searchQuery   by remember { mutableStateOf("") }

    // Dashboard stats
    var totalMembers    by remember { mutableStateOf(0) }
    var activeMembers   by remember { mutableStateOf(0) }
    var foodLogsToday   by remember { mutableStateOf(0) }
    var weightLogsToday by remember { mutableStateOf(0) }

    // Member roster
    var membersList        by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }

    // Available routines (fetched from admin API)
    var availableRoutines  by remember { mutableStateOf<List<AdminRoutineItem>>(emptyList()) }

    // Dialogs
    var showAddDialog    by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var selectedMember   by remember { mutableStateOf<Map<String, Any>?>(null) }

    // Sorting
    var sortOrder by remember { mutableStateOf("newest") }

    // Edit and assign dialogs
    var showEditDialog   by remember { mutableStateOf(false) }
    var editingMember    by remember { mutableStateOf<Map<String, Any>?>(null) }
    var showAssignDialog by remember { mutableStateOf(false) }
    var assignTarget     by remember { mutableStateOf<Map<String, Any>?>(null) }

    // Loads stats, then members, then routines, one after another. An exception in the stats or
    // members call skips every later step and sets the error. A non-success response only leaves
    // the old values in place, with no error shown.
    fun refreshData() {
        scope.launch {
            isLoading = true
            errorMessage = null
            try {
                // Load dashboard stats
                val statsResp = ApiClient.getApi().getAdminStats()
                if (statsResp.isSuccessful && statsResp.body() != null) {
                    @Suppress("UNCHECKED_CAST")
                    val body  = statsResp.body()!! as Map<String, Any?>
                    val stats = body["stats"] as? Map<String, Any?>
                    // Without a "stats" object the previous counts stay on screen; they are not
                    // reset to zero.
                    if (stats != null) {
                        // Reading through Number accepts any numeric type (12.0 becomes 12); a
                        // missing or non-numeric value becomes 0.
                        totalMembers    = (stats["total_members"]    as? Number)?.toInt() ?: 0
                        activeMembers   = (stats["active_members"]   as? Number)?.toInt() ?: 0
                        foodLogsToday   = (stats["food_logs_today"]  as? Number)?.toInt() ?: 0
                        weightLogsToday = (stats["weight_logs_today"] as? Number)?.toInt() ?: 0
                    }
                }
                // Load members
                val membersResp = ApiClient.getApi().getAdminMembers()
                if (membersResp.isSuccessful && membersResp.body() != null) {
                    @Suppress("UNCHECKED_CAST")
                    val body = membersResp.body()!! as Map<String, Any?>
                    @Suppress("UNCHECKED_CAST")
                    membersList = (body["members"] as? List<*>)
                        ?.filterIsInstance<Map<String, Any>>() ?: emptyList()
                }
                // Load available routines; a failure here is ignored
                try {
                    val routinesResp = ApiClient.getApi().getAdminRoutines()
                    // Both the HTTP status and the body's success flag must hold; otherwise the
                    // previous routine list is kept.
                    if (routinesResp.isSuccessful && routinesResp.body()?.success == true) {
                        availableRoutines = routinesResp.body()?.routines ?: emptyList()
                    }
                } catch (_: Exception) { /* ignore silently */ }

            } catch (e: Exception) {
                errorMessage = "Failed to load client roster: ${e.localizedMessage}"
            } finally {
                // In finally, so the spinner clears on success and on failure alike.
                isLoading = false
            }
        }
    }

    // Routine selection
    var selectedRoutineId by remember { mutableStateOf<Int?>(null) }
    var editName          by remember { mutableStateOf("") }

    // Member details
    var showDetailsDialog by remember { mutableStateOf(false) }
    var detailsMemberName by remember { mutableStateOf("") }
    var detailsDate       by remember { mutableStateOf("") }
    var detailsTab        by remember { mutableStateOf(0) }
    var detailsLoading    by remember { mutableStateOf(false) }
    var detailsError      by remember { mutableStateOf<String?>(null) }
    var detailsSteps      by remember { mutableStateOf<DailyStepsResponse?>(null) }
    var detailsWorkouts   by remember { mutableStateOf<List<WorkoutLogItem>>(emptyList()) }
    var detailsRoutine    by remember { mutableStateOf<RoutineDetails?>(null) }
    var detailsFoodLog    by remember { mutableStateOf<DailyFoodLogResponse?>(null) }

}
