/*
 * Carries a parsed workout-log reply: a success flag and the logged workouts.
 */
package com.elmelix.app.data.models

data class WorkoutLogResponse(
    val success: Boolean,
    val logs: List<WorkoutLogItem>
)
