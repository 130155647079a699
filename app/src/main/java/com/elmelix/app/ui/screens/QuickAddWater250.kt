/*
 * Logs a fixed 250 ml of water for the given date through the API, then reloads the dashboard
 * state holders. It suspends, so it must be called from a coroutine.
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

/** Add 250 ml of water, then reload the dashboard data. */
internal suspend fun quickAddWater250(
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
    // If this call throws, the exception reaches the caller and the refresh below never runs.
    ApiClient.getApi().quickAddWater(mapOf("amount_ml" to 250, "date" to todayDate))
    // The reload starts only after the add call has returned, so the refreshed water figures can
    // reflect the new 250 ml.
    refreshData(coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData, notificationsList, unreadNotifsCount, isLoading)
}
