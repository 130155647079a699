/*
 * Marks every notification read on the server, then reloads the screen state through refreshData,
 * passing it all the state holders it received. The two calls run one after the other in this
 * suspend function. If the mark call fails, the function returns before any refresh. Any exception
 * thrown by refreshData is swallowed, so callers see no error from either step.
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

/**
 * Marque toutes les notifications comme lues puis relance [refreshData].
 * Si l'appel échoue, aucun rafraîchissement n'a lieu.
 */
suspend fun markAllNotificationsReadAndRefresh(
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
    try {
        ApiClient.getApi().markAllNotificationsRead()
    } catch (_: Exception) {
        // Returning here means this function leaves notificationsList and unreadNotifsCount
        // unchanged, so the previous unread state stays on screen.
        return
    }
    try {
        // The states are forwarded in the same order as this function's parameters. The
        // notification states change here only through this refresh.
        refreshData(
            coroutineScope,
            todayDate,
            foodLogsData,
            waterData,
            weightData,
            routineData,
            notificationsList,
            unreadNotifsCount,
            isLoading
        )
    } catch (_: Exception) {
    }
}
