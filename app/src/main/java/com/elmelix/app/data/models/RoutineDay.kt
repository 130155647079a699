/*
 * One day of a routine plan, linked to the plan by planId.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only focusArea is nullable, and no field has a default.
 */
data class RoutineDay(
    val id: Int,
    @SerializedName("plan_id") val planId: Int,
    val weekday: Int,
    val title: String,
    @SerializedName("focus_area") val focusArea: String?,
    @SerializedName("sort_order") val sortOrder: Int,
    val exercises: List<RoutineExercise>
)
