/*
 * Carries a success flag, a nullable routine and a nullable message.
 */
package com.elmelix.app.data.models

data class MyRoutineResponse(
    val success: Boolean,
    val routine: RoutineDetails?,
    val message: String?
)
