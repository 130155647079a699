/*
 * Wraps the dashboard's state holders and callbacks into an object that can be passed wherever a
 * (NotificationItem) -> Unit handler is expected. On each tap it forwards every captured value,
 * plus the tapped item, to onNotificationClick. Any state that function updates lands in the same
 * MutableState objects the caller supplied, so the dashboard reading them sees the change.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.NotificationItem
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.data.models.WaterLogResponse
import com.elmelix.app.data.models.WeightLogResponse
import kotlinx.coroutines.CoroutineScope

/** Handles a notification tap. */
internal class DashboardNotificationClick(
    private val coroutineScope: CoroutineScope,
    private val todayDate: String,
    private val foodLogsData: MutableState<DailyFoodLogResponse?>,
    private val waterData: MutableState<WaterLogResponse?>,
    private val weightData: MutableState<WeightLogResponse?>,
    private val routineData: MutableState<RoutineDetails?>,
    private val notificationsList: MutableState<List<NotificationItem>>,
    private val unreadNotifsCount: MutableState<Int>,
    private val isLoading: MutableState<Boolean>,
    private val showNotifications: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val onMarkAllRead: () -> Unit,
    private val onRefresh: () -> Unit,
) : (NotificationItem) -> Unit {
    /**
     * Arguments are positional, so their order must match onNotificationClick's parameters.
     * onDismiss, onMarkAllRead and onRefresh share the type () -> Unit, so swapping them would
     * still compile but call the wrong action.
     */
    override fun invoke(notif: NotificationItem) = onNotificationClick(
        coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData,
        notificationsList, unreadNotifsCount, isLoading, showNotifications,
        onDismiss, onMarkAllRead, onRefresh, notif
    )
}
