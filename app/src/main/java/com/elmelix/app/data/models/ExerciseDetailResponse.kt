/*
 * Pairs a success flag with one MasterExercise in a single response.
 */
package com.elmelix.app.data.models

data class ExerciseDetailResponse(
    val success: Boolean,
    val exercise: MasterExercise
)
