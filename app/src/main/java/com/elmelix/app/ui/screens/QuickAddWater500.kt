package com.elmelix.app.ui.screens

import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.NotificationItem

/** Add 500 ml of water, then reload the dashboard data. */
internal suspend fun quickAddWater500(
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
    // The request body keys are amount_ml and date, and the amount is in millilitres. If this call
    // throws, the refresh is skipped and the exception reaches the caller.
    ApiClient.getApi().quickAddWater(mapOf("amount_ml" to 500, "date" to todayDate))
    // Runs only after the add call returns, so the reload can pick up the new 500 ml entry.
    refreshData(coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading)
}
