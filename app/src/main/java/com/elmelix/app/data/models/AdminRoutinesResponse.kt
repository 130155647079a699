/*
 * Wraps a success flag and the list of AdminRoutineItem entries.
 */
package com.elmelix.app.data.models

data class AdminRoutinesResponse(
    val success: Boolean,
    val routines: List<AdminRoutineItem>
)
