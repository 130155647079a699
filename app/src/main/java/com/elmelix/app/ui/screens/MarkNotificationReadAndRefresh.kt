/*
 * Marks one notification read on the server using notif.id, then reloads the screen state through
 * refreshData, forwarding every state holder it was given. The server call must finish
 * successfully before the refresh starts. On failure, the function returns early and no state is
 * touched. Exceptions from the refresh are caught and dropped, so a failed reload leaves whatever
 * values refreshData had set by then.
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
 * Marque une notification comme lue puis redéclenche [refreshData] pour
 * rafraîchir les indicateurs de notifications non lues. Si l'appel échoue,
 * aucun rafraîchissement n'a lieu.
 */
suspend fun markNotificationReadAndRefresh(
    notif: NotificationItem,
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
        // Only the id of notif is sent, and no other field of the item is read here.
        ApiClient.getApi().markNotificationRead(notif.id)
    } catch (_: Exception) {
        // The local list is not edited before the server confirms the change, so a failed call
        // leaves the notification shown as before.
        return
    }
    try {
        // The list and the unread count are not updated directly here. Any change to them comes
        // from this refresh.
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
