/*
 * Asks the API to undo water logged on the given date, then reloads every dashboard state holder.
 * It suspends, so callers run it inside a coroutine.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.NotificationItem
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WaterLogResponse
import com.elmelix.app.data.models.WeightLogResponse
import kotlinx.coroutines.CoroutineScope

/** Undo water logged for the given date, then reload the dashboard data. */
internal suspend fun undoWater(
    todayDate: String,
    coroutineScope: CoroutineScope,
    foodLogsData: MutableState<DailyFoodLogResponse?>,
    waterData: MutableState<WaterLogResponse?>,
    weightData: MutableState<WeightLogResponse?>,
    routineData: MutableState<RoutineDetails?>,
    notificationsList: MutableState<List<NotificationItem>>,
    unreadNotifsCount: MutableState<Int>,
    isLoading: MutableState<Boolean>,
) {
    // If this call throws, the exception propagates to the caller and the refresh is skipped.
    ApiClient.getApi().undoWater(todayDate)
    // The reload runs only after the undo call returns, so the refreshed water data can reflect
    // the removal.
    refreshData(coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading)
}
