/*
 * Gson fills this with a routine plan, its days and a nullable entry for today.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class RoutineDetails(
    @SerializedName("plan_id") val planId: Int,
    val name: String,
    val description: String?,
    @SerializedName("today_day") val todayDay: RoutineDay?,
    val days: List<RoutineDay>
)
