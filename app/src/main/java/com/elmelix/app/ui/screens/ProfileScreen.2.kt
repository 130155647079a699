package com.elmelix.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.BodyReport
import com.elmelix.app.data.models.SuggestedTargets
import com.elmelix.app.data.models.UserProfile
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ProfileScreen() {
    val context = LocalContext.current
    // Coroutines started here are cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so one Gson instance is reused across recompositions.
    val gson = remember { Gson() }

    // Plain remember, not rememberSaveable, so these values are lost on configuration change and
    // reloaded by the effect below.
    val userProfile = remember { mutableStateOf<UserProfile?>(null) }
    val bodyReports = remember { mutableStateOf<List<BodyReport>>(emptyList()) }
    val isLoadingProfile = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    val whatsappRemindersEnabled = remember { mutableStateOf(false) }
    val inappWorkoutReminders = remember { mutableStateOf(true) }
    val inappWaterReminders = remember { mutableStateOf(true) }
    // Defaults shown until a loaded profile overwrites them: 7, 21 and a 3-hour water interval.
    val reminderMorningHour = remember { mutableStateOf(7) }
    val reminderEveningHour = remember { mutableStateOf(21) }
    val waterReminderIntervalHours = remember { mutableStateOf(3) }
    var isSavingWhatsappSettings by remember { mutableStateOf(false) }
    val showGoalDialog = remember { mutableStateOf(false) }
    var showActivityDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    val isAnalyzing = remember { mutableStateOf(false) }
    var showEditDialog by remember { mutableStateOf(false) }

    val selectedReport = remember { mutableStateOf<BodyReport?>(null) }
    val suggestedTargets = remember { mutableStateOf<SuggestedTargets?>(null) }
    val showReportDialog = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition. The work is launched on the remembered scope,
    // so it is cancelled when ProfileScreen leaves composition.
    LaunchedEffect(Unit) { refreshProfile(
        scope,
        isLoadingProfile,
        gson,
        userProfile,
        whatsappRemindersEnabled,
        inappWorkoutReminders,
        inappWaterReminders,
        reminderMorningHour,
        reminderEveningHour,
        waterReminderIntervalHours,
        bodyReports,
        errorMessage
    ) }

    val reportFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onReportFilePicked(
            scope,
            isAnalyzing,
            statusMessage,
            errorMessage,
            context,
            selectedReport,
            suggestedTargets,
            showReportDialog,
            showGoalDialog,
            uri
        )
    }
}

private fun getUserProfile(state: MutableState<UserProfile?>): UserProfile? = state.value
private fun setUserProfile(state: MutableState<UserProfile?>, value: UserProfile?) { state.value = value }
private fun setBodyReports(state: MutableState<List<BodyReport>>, value: List<BodyReport>) { state.value = value }
private fun setIsLoadingProfile(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setStatusMessage(state: MutableState<String>, value: String) { state.value = value }
private fun setErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }
private fun setIsAnalyzing(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Loads the profile (syncing the reminder settings from it) and then the body reports.
private fun refreshProfile(
    scope: CoroutineScope,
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
    // Set before launching so the loading state shows at once. The finally block clears it on
    // success, failure or exception.
    setIsLoadingProfile(isLoadingProfile, true)
    scope.launch {
        try {
            val profileResponse = ApiClient.getApi().getProfile()
            if (profileResponse.isSuccessful) {
                val body = profileResponse.body()
                // The profile arrives as an untyped map. Serialising it back to JSON lets Gson
                // bind it to UserProfile by field name.
                val profileMap = body?.get("profile")
                if (profileMap != null) {
                    val profileJson = gson.toJson(profileMap)
                    setUserProfile(userProfile, gson.fromJson(profileJson, UserProfile::class.java))
                    // Seeds the editable reminder states from the server copy, overwriting any
                    // local changes not yet saved.
                    getUserProfile(userProfile)?.let { p ->
                        whatsappRemindersEnabled.value = p.whatsappRemindersEnabled
                        inappWorkoutReminders.value = p.inappWorkoutReminders
                        inappWaterReminders.value = p.inappWaterReminders
                        reminderMorningHour.value = p.reminderMorningHour
                        reminderEveningHour.value = p.reminderEveningHour
                        waterReminderIntervalHours.value = p.waterReminderIntervalHours
                    }
                }
            }

            // Still requested when the profile response was unsuccessful. An exception from
            // getProfile skips it, though.
            val reportsResponse = ApiClient.getApi().getBodyReports()
            if (reportsResponse.isSuccessful) {
                // A successful response with no body or no reports clears the list instead of
                // keeping the old one.
                val reports = reportsResponse.body()?.reports ?: emptyList()
                setBodyReports(bodyReports, reports)
            }
        } catch (e: Exception) {
            // Only thrown exceptions surface here. Unsuccessful HTTP responses leave the state
            // unchanged without a message.
            setErrorMessage(errorMessage, "Could not load profile: ${e.localizedMessage}")
        } finally {
            setIsLoadingProfile(isLoadingProfile, false)
        }
    }
}

private fun onReportFilePicked(
    scope: CoroutineScope,
    isAnalyzing: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    errorMessage: MutableState<String?>,
    context: Context,
    selectedReport: MutableState<BodyReport?>,
    suggestedTargets: MutableState<SuggestedTargets?>,
    showReportDialog: MutableState<Boolean>,
    showGoalDialog: MutableState<Boolean>,
    uri: Uri?
) {
    // A null uri means the picker was dismissed, so no state changes.
    if (uri == null) return
    setIsAnalyzing(isAnalyzing, true)
    setStatusMessage(statusMessage, "Analyzing measurement report...")
    // Clears any earlier error so it is not shown alongside the new analysis.
    setErrorMessage(errorMessage, null)
    scope.launch {
        analyzeReportFile(
            context,
            uri,
            errorMessage,
            isAnalyzing,
            statusMessage,
            selectedReport,
            suggestedTargets,
            showReportDialog,
            showGoalDialog
        )
    }
}

/**
 * Returns immediately. The save runs on the given scope, which is also passed down to
 * saveReportUpdate.
 */
private fun onReportUpdated(
    scope: CoroutineScope,
    isAnalyzing: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    errorMessage: MutableState<String?>,
    gson: Gson,
    selectedReport: MutableState<BodyReport?>,
    suggestedTargets: MutableState<SuggestedTargets?>,
    showReportDialog: MutableState<Boolean>,
    showGoalDialog: MutableState<Boolean>,
    showActivityDialog: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>,
    showEditDialog: MutableState<Boolean>,
    userProfile: MutableState<UserProfile?>,
    bodyReports: MutableState<List<BodyReport>>,
    updatedReport: BodyReport,
    selectedActivity: String,
    selectedGoal: String
) {
    scope.launch {
        saveReportUpdate(
            updatedReport,
            selectedActivity,
            selectedGoal,
            isAnalyzing,
            statusMessage,
            scope,
            errorMessage,
            gson,
            selectedReport,
            suggestedTargets,
            showReportDialog,
            showGoalDialog,
            showActivityDialog,
            showDeleteDialog,
            showEditDialog,
            userProfile,
            bodyReports
        )
    }
}
