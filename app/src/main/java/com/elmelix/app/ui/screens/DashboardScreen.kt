/*
 * Builds the dashboard tab. The screen owns its data as remembered MutableStates. It passes these,
 * together with its coroutine scope and today's date, into top-level functions that call the
 * server and write the results back into the states, which recomposes the cards. refreshData is
 * the full reload path, used by the first LaunchedEffect and by the refresh button. Step figures
 * come instead from StepSensorManager's state flow, and the two permission launchers report their
 * results back to StepSensorManager.
 */
package com.elmelix.app.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.PermissionController
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.NotificationItem
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WaterLogResponse
import com.elmelix.app.data.models.WeightLogResponse
import com.elmelix.app.data.sensor.HealthConnectManager
import com.elmelix.app.data.sensor.StepSensorManager
import com.elmelix.app.ui.components.FitTrackCard
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads everything the dashboard shows for todayDate: food, water, weight, routine and
 * notifications. Each section keeps its old value when its own request fails.
 */
fun refreshData(
    coroutineScope: CoroutineScope,
    todayDate: String,
    foodLogsData: MutableState<DailyFoodLogResponse?>,
    waterData: MutableState<WaterLogResponse?>,
    weightData: MutableState<WeightLogResponse?>,
    routineData: MutableState<RoutineDetails?>,
    notificationsList: MutableState<List<NotificationItem>>,
    unreadNotifsCount: MutableState<Int>,
    isLoading: MutableState<Boolean>
) {
    // The flag is set before the coroutine starts, so the spinner replaces the refresh button at
    // once. The finally block clears it once the coroutine's body ends, however it ends.
    isLoading.value = true
    // The five requests run one after another in this single coroutine, not in parallel. Each is
    // wrapped in its own try, so an exception in one leaves the remaining sections to load.
    coroutineScope.launch {
        val api = ApiClient.getApi()
        try {
            try {
                val res = api.getDailyFoodLogs(todayDate)
                // A non-2xx response leaves the old value in place. A successful response with a
                // null body sets the section to null, and the cards then show their fallbacks,
                // such as 0 / 2000 kcal.
                if (res.isSuccessful) foodLogsData.value = res.body()
            } catch (_: Exception) {}
            try {
                val res = api.getDailyWaterLogs(todayDate)
                if (res.isSuccessful) waterData.value = res.body()
            } catch (_: Exception) {}
            try {
                val res = api.getWeightLogs()
                if (res.isSuccessful) weightData.value = res.body()
            } catch (_: Exception) {}
            try {
                val res = api.getMyRoutine()
                // Only the nested routine is kept. A successful response without a routine clears
                // routineData, which hides today's workout details.
                if (res.isSuccessful) routineData.value = res.body()?.routine
            } catch (_: Exception) {}
            try {
                val res = api.getNotifications()
                // Unlike the sections above, a successful response with no body changes nothing
                // here. The list and the unread count are written together, so the badge and the
                // dialog come from the same response.
                res.body()?.takeIf { res.isSuccessful }?.let {
                    notificationsList.value = it.notifications
                    unreadNotifsCount.value = it.unreadCount
                }
            } catch (_: Exception) {}
        } finally {
            isLoading.value = false
        }
    }
}

/** A tapped notification is marked read (if it isn't yet) and the dashboard reloads. */
fun onNotificationClick(
    coroutineScope: CoroutineScope,
    todayDate: String,
    foodLogsData: MutableState<DailyFoodLogResponse?>,
    waterData: MutableState<WaterLogResponse?>,
    weightData: MutableState<WeightLogResponse?>,
    routineData: MutableState<RoutineDetails?>,
    notificationsList: MutableState<List<NotificationItem>>,
    unreadNotifsCount: MutableState<Int>,
    isLoading: MutableState<Boolean>,
    showNotifications: MutableState<Boolean>,
    onDismiss: () -> Unit,
    onMarkAllRead: () -> Unit,
    onRefresh: () -> Unit,
    notif: NotificationItem
) {
    // Tapping a notification that is already read neither calls the server nor reloads.
    if (notif.isRead) return
    // The suspend helper needs a coroutine, so the function returns at once and the marking and
    // reloading happen later in the screen's scope.
    coroutineScope.launch {
        markNotificationReadAndRefresh(
            notif, coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData,
            notificationsList, unreadNotifsCount, isLoading
        )
    }
}

/**
 * The first tab after login: today's calories, water, weight and workout, the steps card and the
 * notifications. "Open Routine →" calls [onNavigateToWorkouts].
 */
@Composable
fun DashboardScreen(onNavigateToWorkouts: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered, so the date stays the one from when the screen was first composed. Locale.US
    // keeps the digits ASCII, giving for example "2024-03-05", whatever the device language is.
    val todayDate = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    val foodLogsData = remember { mutableStateOf<DailyFoodLogResponse?>(null) }
    val waterData = remember { mutableStateOf<WaterLogResponse?>(null) }
    val weightData = remember { mutableStateOf<WeightLogResponse?>(null) }
    val routineData = remember { mutableStateOf<RoutineDetails?>(null) }
    val notificationsList = remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    val unreadNotifsCount = remember { mutableStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    val showNotifications = remember { mutableStateOf(false) }
    // Collecting the flow as state recomposes the steps card on every update that
    // StepSensorManager emits.
    val stepData = StepSensorManager.stepData.collectAsState()

    // These lambdas are recreated on each recomposition, but they capture the same remembered
    // states and scope, so every call updates the same screen data.
    val onRefresh: () -> Unit = {
        refreshData(coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading)
    }
    val onDismiss: () -> Unit = { showNotifications.value = false }
    val onMarkAllRead: () -> Unit = {
        coroutineScope.launch {
            markAllNotificationsReadAndRefresh(coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading)
        }
    }
    val onNotifClick = DashboardNotificationClick(
        coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList,
        unreadNotifsCount, isLoading, showNotifications, onDismiss, onMarkAllRead, onRefresh
    )
    // The water calls let a failed request reach their caller; here it leaves the totals as shown.
    fun launchWater(call: suspend () -> Unit) {
        coroutineScope.launch { try { call() } catch (_: Exception) {} }
    }

    // A denied permission does nothing, so the enable button stays visible for as long as stepData
    // reports no permission.
    val sensorPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) StepSensorManager.startTracking()
    }
    // The permissions returned are ignored. The status is re-read whatever the user chose, and the
    // card decides from isHealthConnectConnected whether to show the connect button again.
    val healthConnectLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) {
        StepSensorManager.refreshHealthConnectStatus()
    }

    // Keyed on Unit, so this runs once each time the screen enters composition, including on each
    // return to the tab, and not on recompositions. onRefresh only launches its coroutine, so
    // fetchServerSteps starts without waiting for the dashboard data.
    LaunchedEffect(Unit) {
        onRefresh()
        StepSensorManager.fetchServerSteps(todayDate)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(darkBackground).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Dashboard", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // While loading, the spinner takes the place of the refresh button, so no second
            // refresh can be started from the header.
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = neonEmerald, strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onRefresh, content = DashboardButtonContent.RefreshIcon)
            }
            IconButton(onClick = { showNotifications.value = true }) {
                // The badge number is the server's unreadCount, not a count of the list, and it is
                // hidden when that number is 0 or below.
                BadgedBox(badge = { if (unreadNotifsCount.value > 0) Badge { Text("${unreadNotifsCount.value}") } }) {
                    Icon(Icons.Default.Notifications, contentDescription = "Notifications", tint = textPrimary)
                }
            }
        }

        // Today's summary: calories eaten against the target, and current against target weight.
        FitTrackCard {
            Text("Today's Summary", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Missing totals count as 0 eaten, and a missing target falls back to 2000. For
            // example, 1234.6 kcal rounds to 1235, the text reads "1235 / 2000 kcal", and 765 is
            // passed on. Eating past the target passes a negative number, such as -100 for 2100
            // eaten.
            val eaten = foodLogsData.value?.totals?.calories?.roundToInt() ?: 0
            val calorieTarget = foodLogsData.value?.targets?.calorieTarget ?: 2000
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("$eaten / $calorieTarget kcal", color = textPrimary, fontSize = 14.sp)
                CaloriesRemainingText(calorieTarget - eaten).Content()
            }
            val weight = weightData.value
            // Either side shows "--" when no weight response has loaded or its field is null, for
            // example "Weight: 72.5 / -- kg".
            Text(
                "Weight: ${weight?.currentWeightKg ?: "--"} / ${weight?.targetWeightKg ?: "--"} kg",
                color = textMuted, fontSize = 13.sp
            )
        }

        FitTrackCard {
            Text("Water", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Both figures fall back to 0, so before any water data loads the line reads "0 / 0
            // ml".
            Text("${waterData.value?.totalMl ?: 0} / ${waterData.value?.targetMl ?: 0} ml", color = accentCyan, fontSize = 14.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    launchWater { quickAddWater250(todayDate, coroutineScope, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading) }
                }, content = DashboardButtonContent.AddWater250Label)
                OutlinedButton(onClick = {
                    launchWater { quickAddWater500(todayDate, coroutineScope, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading) }
                }, content = DashboardButtonContent.AddWater500Label)
                OutlinedButton(onClick = {
                    launchWater { undoWater(todayDate, coroutineScope, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading) }
                }, content = DashboardButtonContent.UndoWaterLabel)
            }
        }

        FitTrackCard {
            // Gets both today's day and the whole routine state; the card is composed even when no
            // routine has loaded and todayDay is null.
            DashboardTodayCardContent(routineData.value?.todayDay, onNavigateToWorkouts, routineData)
        }

        FitTrackCard {
            val steps = stepData.value
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Steps", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // SyncStepsIcon gets the state object rather than its value, so it reads the
                // current step data itself.
                IconButton(onClick = { StepSensorManager.syncStepsWithBackend() }) { SyncStepsIcon(stepData).Content() }
            }
            Text("${steps.stepsToday} / ${steps.targetSteps} steps", color = neonEmerald, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("${steps.caloriesBurned} kcal • ${steps.distanceKm} km • ${steps.durationMin} min", color = textMuted, fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Source: ${steps.activeSource}", color = textMuted, fontSize = 11.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = { HealthConnectManager.openHealthConnectSettings(context) }, content = DashboardButtonContent.AppsAndSourcesLabel)
            }
            // Shown only while step data reports no activity-recognition permission. Tapping it
            // asks for that permission through the launcher above.
            if (!steps.hasPermission) {
                Button(
                    onClick = { sensorPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION) },
                    colors = ButtonDefaults.buttonColors(containerColor = neonEmerald),
                    modifier = Modifier.fillMaxWidth(),
                    content = DashboardButtonContent.EnableSensorLabel
                )
            }
            // Shown only when Health Connect is available but not yet connected. Its launcher
            // re-reads the status once the permission screen returns.
            if (steps.isHealthConnectAvailable && !steps.isHealthConnectConnected) {
                OutlinedButton(
                    onClick = { healthConnectLauncher.launch(HealthConnectManager.REQUIRED_PERMISSIONS) },
                    border = BorderStroke(1.dp, accentCyan),
                    modifier = Modifier.fillMaxWidth(),
                    content = DashboardButtonContent.AutoSyncLabel
                )
            }
            // Each tap passes 500 to addManualSteps, the same number the label shows.
            TextButton(onClick = { StepSensorManager.addManualSteps(500) }, content = DashboardButtonContent.TestStepsLabel)
        }
    }

    // The dialog is composed only while the flag is true. Both a dismiss and the Close button set
    // it back to false through onDismiss.
    if (showNotifications.value) {
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("Notifications", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    notificationsList.value.forEach { notif ->
                        Column(modifier = Modifier.fillMaxWidth().clickable { onNotifClick(notif) }.padding(vertical = 8.dp)) {
                            Text(
                                notif.title, color = if (notif.isRead) textMuted else textPrimary,
                                fontWeight = if (notif.isRead) FontWeight.Normal else FontWeight.Bold
                            )
                            Text(notif.message, color = textMuted, fontSize = 12.sp)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = onMarkAllRead) { Text("Mark all read", color = neonEmerald) } },
            dismissButton = { TextButton(onClick = onDismiss, content = DashboardButtonContent.NotificationsCloseLabel) },
            containerColor = cardBackground
        )
    }
}
