package com.elmelix.app.ui.screens

import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.NotificationItem

/** Undo water logged for the given date, then reload the dashboard data. */
internal suspend fun undoWater(
    todayDate: String,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    foodLogsData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.DailyFoodLogResponse?>,
    waterData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.WaterLogResponse?>,
    weightData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.WeightLogResponse?>,
    routineData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.RoutineDetails?>,
    notificationsList: androidx.compose.runtime.MutableState<List<NotificationItem>>,
    unreadNotifsCount: androidx.compose.runtime.MutableState<Int>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Undoes water for todayDate, and the reload below uses the same date. If this call throws,
    // the refresh never runs.
    ApiClient.getApi().undoWater(todayDate)
    // Passes every dashboard state holder to refreshData, not just the water one, once the undo
    // call has returned.
    refreshData(coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading)
}
