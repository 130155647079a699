package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * isActive is carried as an integer flag, not a Boolean. Every field has a default, so Gson builds
 * it through the no-arg constructor and a missing is_active reads as 1.
 */
data class AdminRoutineItem(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    @SerializedName("days_count") val daysCount: Int = 0,
    @SerializedName("assigned_members_count") val assignedMembersCount: Int = 0,
    @SerializedName("is_active") val isActive: Int = 1
)
