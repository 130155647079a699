package com.elmelix.app.ui.screens

import com.elmelix.app.data.models.NotificationItem

/** Handles a notification tap. */
internal class DashboardNotificationClick(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val todayDate: String,
    private val foodLogsData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.DailyFoodLogResponse?>,
    private val waterData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.WaterLogResponse?>,
    private val weightData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.WeightLogResponse?>,
    private val routineData: androidx.compose.runtime.MutableState<com.elmelix.app.data.models.RoutineDetails?>,
    private val notificationsList: androidx.compose.runtime.MutableState<List<NotificationItem>>,
    private val unreadNotifsCount: androidx.compose.runtime.MutableState<Int>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val showNotifications: androidx.compose.runtime.MutableState<Boolean>,
    private val onDismiss: () -> Unit,
    private val onMarkAllRead: () -> Unit,
    private val onRefresh: () -> Unit,
) : (NotificationItem) -> Unit {
    /**
     * Implements the (NotificationItem) -> Unit function type, so this object can be passed
     * wherever a plain click lambda is expected. Every captured state holder and callback goes to
     * onNotificationClick unchanged, along with the tapped item.
     */
    override fun invoke(notif: NotificationItem) = onNotificationClick(
        coroutineScope, todayDate, foodLogsData, waterData, weightData, routineData,
        notificationsList, unreadNotifsCount, isLoading, showNotifications,
        onDismiss, onMarkAllRead, onRefresh, notif
    )
}
