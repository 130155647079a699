/*
 * Authentication reply that may carry a token, user and profile, or an error, plus an optional
 * paused flag and reason.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    val success: Boolean,
    val message: String?,
    val token: String?,
    val user: User?,
    val profile: UserProfile?,
    val error: String?,
    @SerializedName("is_paused") val isPaused: Boolean? = false,
    val reason: String? = null
)
