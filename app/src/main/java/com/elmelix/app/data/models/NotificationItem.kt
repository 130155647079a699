package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Represents a single notification from the backend.
 */
data class NotificationItem(
    val id: Int,
    @SerializedName("user_id") val userId: Int? = null,
    val title: String = "",
    val message: String = "",
    val type: String = "general",
    @SerializedName("action_url") val actionUrl: String? = null,
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
