/*
 * Holds a reply made of a success flag and an ExerciseFilters value.
 */
package com.elmelix.app.data.models

data class ExerciseFiltersResponse(
    val success: Boolean,
    val filters: ExerciseFilters
)
