package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.NotificationItem
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WaterLogResponse
import com.elmelix.app.data.models.WeightLogResponse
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
    isLoading.value = true
    coroutineScope.launch {
        val api = ApiClient.getApi()
        try {
            try {
                val res = api.getDailyFoodLogs(todayDate)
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
                if (res.isSuccessful) routineData.value = res.body()?.routine
            } catch (_: Exception) {}
            try {
                val res = api.getNotifications()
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
    if (notif.isRead) return
    coroutineScope.launch {
        markNotificationReadAndRefresh(
            notif, coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData,
            notificationsList, unreadNotifsCount, isLoading
        )
    }
}
