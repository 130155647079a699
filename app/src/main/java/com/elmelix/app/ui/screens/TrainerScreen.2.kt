package com.elmelix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AdminRoutineItem
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.DailyStepsResponse
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WorkoutLogItem
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Composable
fun TrainerScreen(
    onBack: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToSettings: () -> Unit,
    messageMode: String = "INBOX"
) {
    val selectedDate = remember { mutableStateOf("") }
    val isTrackerLoading = remember { mutableStateOf(false) }
    val trackerError = remember { mutableStateOf<String?>(null) }
    val dailySteps = remember { mutableStateOf<DailyStepsResponse?>(null) }
    val workoutLogs = remember { mutableStateOf<List<WorkoutLogItem>>(emptyList()) }
    val clientRoutine = remember { mutableStateOf<RoutineDetails?>(null) }
    val dailyFoodLogs = remember { mutableStateOf<DailyFoodLogResponse?>(null) }
    val scope = rememberCoroutineScope()

    // Loads steps, workouts, routine and food logs of the client for one day; a failing request
    // leaves its section unchanged and the others still load.
    fun loadTrackerData(dateToLoad: String) {
        // All four requests run one after another in a single coroutine, so a slow earlier request
        // delays the later sections.
        scope.launch {
            isTrackerLoading.setTrackerLoading(true)
            trackerError.setTrackerError(null)
            try {
                try {
                    val res = ApiClient.getApi().getDailySteps(dateToLoad, clientId)
                    // A non-successful response leaves the steps from the previously loaded day in
                    // place, while a successful empty body sets them to null.
                    if (res.isSuccessful) dailySteps.setDailySteps(res.body())
                } catch (ignored: Exception) {}
                try {
                    val res = ApiClient.getApi().getWorkoutLogs(dateToLoad, clientId)
                    // A missing body or missing logs become an empty list rather than null.
                    if (res.isSuccessful) workoutLogs.setWorkoutLogs(res.body()?.logs ?: emptyList())
                } catch (ignored: Exception) {}
                try {
                    // The routine takes no date, so every day change fetches the same routine
                    // again.
                    val res = ApiClient.getApi().getMyRoutine(clientId)
                    if (res.isSuccessful) clientRoutine.setClientRoutine(res.body()?.routine)
                } catch (ignored: Exception) {}
                try {
                    val res = ApiClient.getApi().getDailyFoodLogs(dateToLoad, clientId)
                    if (res.isSuccessful) dailyFoodLogs.setDailyFoodLogs(res.body())
                } catch (ignored: Exception) {}
            } finally {
                // Runs in finally so the loading flag is cleared even when a request throws or the
                // scope is cancelled as the screen leaves composition.
                isTrackerLoading.setTrackerLoading(false)
            }
        }
    }

    // Moves selectedDate by the given number of days, negative for earlier days, and keeps the
    // yyyy-MM-dd form.
    fun stepDay(days: Int) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val calendar = Calendar.getInstance()
            // An unparseable text makes parse throw, so the catch leaves selectedDate unchanged.
            calendar.time = sdf.parse(selectedDate.selectedDate()) ?: Date()
            // Adding to DAY_OF_YEAR carries into month and year, so Dec 31 plus 1 gives Jan 1 of
            // the next year.
            calendar.add(Calendar.DAY_OF_YEAR, days)
            selectedDate.setSelectedDate(sdf.format(calendar.time))
        } catch (ignored: Exception) {}
    }
}

/**
 * Each helper below reads or writes MutableState.value directly, so every write triggers
 * recomposition like a plain assignment.
 */
private fun MutableState<String>.readNote(): String = value

private fun MutableState<String>.readSearch(): String = value

private fun MutableState<String>.readFilter(): String = value

private fun MutableState<String>.readStatus(): String = value

private fun MutableState<String>.readLabel(): String = value

private fun MutableState<Boolean>.readFlag(): Boolean = value

private fun MutableState<Boolean>.writeFlag(value: Boolean) { this.value = value }

private fun MutableState<String>.readTitle(): String = value

private fun MutableState<Boolean>.readBusy(): Boolean = value

private fun MutableState<Boolean>.writeBusy(value: Boolean) { this.value = value }

private fun MutableState<String>.writeNote(value: String) { this.value = value }

private fun MutableState<String>.writeSearch(value: String) { this.value = value }

private fun MutableState<List<Map<String, Any>>>.writeMapList(value: List<Map<String, Any>>) { this.value = value }

private fun MutableState<List<AdminRoutineItem>>.writeRoutineList(value: List<AdminRoutineItem>) { this.value = value }

private fun MutableState<Map<String, Any>>.writeMap(value: Map<String, Any>) { this.value = value }

private fun MutableState<String>.writeFilter(value: String) { this.value = value }

private fun MutableState<Map<String, Any>>.writeProfile(value: Map<String, Any>) { this.value = value }

private fun MutableState<Map<String, Any>>.writeSummary(value: Map<String, Any>) { this.value = value }

private fun MutableState<Int?>.writeIndex(value: Int?) { this.value = value }

private fun MutableState<String>.writeStatus(value: String) { this.value = value }

private fun MutableState<String>.writeLabel(value: String) { this.value = value }

private fun MutableState<String>.setSelectedDate(value: String) { this.value = value }

private fun MutableState<String?>.setTrackerError(value: String?) { this.value = value }

private fun MutableState<DailyStepsResponse?>.setDailySteps(value: DailyStepsResponse?) { this.value = value }

private fun MutableState<List<WorkoutLogItem>>.setWorkoutLogs(value: List<WorkoutLogItem>) { this.value = value }

private fun MutableState<RoutineDetails?>.setClientRoutine(value: RoutineDetails?) { this.value = value }

private fun MutableState<DailyFoodLogResponse?>.setDailyFoodLogs(value: DailyFoodLogResponse?) { this.value = value }

private fun MutableState<String>.writeTitle(value: String) { this.value = value }

private fun MutableState<String>.writeSubtitle(value: String) { this.value = value }

private fun MutableState<String>.writeCaption(value: String) { this.value = value }

private fun MutableState<String>.writeHint(value: String) { this.value = value }

private fun MutableState<String>.writeDetail(value: String) { this.value = value }

fun MutableState<String>.writeValue(value: String) { this.value = value }
