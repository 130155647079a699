/*
 * Holds a search reply with a success flag, a separately sent count, and MasterExercise entries.
 */
package com.elmelix.app.data.models

data class ExerciseSearchResponse(
    val success: Boolean,
    val count: Int,
    val exercises: List<MasterExercise>
)
