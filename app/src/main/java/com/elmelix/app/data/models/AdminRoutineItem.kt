package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * isActive is carried as an integer flag, not a Boolean.
 */
data class AdminRoutineItem(
    val id: Int,
    val name: String,
    val description: String?,
    @SerializedName("days_count") val daysCount: Int = 0,
    @SerializedName("assigned_members_count") val assignedMembersCount: Int = 0,
    @SerializedName("is_active") val isActive: Int = 1
)
