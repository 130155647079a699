package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Response holding the notification list and its counts.
 */
data class NotificationListResponse(
    val success: Boolean = false,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("total_count") val totalCount: Int = 0,
    val notifications: List<NotificationItem> = emptyList()
)
