/*
 * Generic success or failure reply with a message or error, plus an optional paused flag and
 * reason.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class ApiResponse(
    val success: Boolean,
    val message: String?,
    val error: String?,
    @SerializedName("is_paused") val isPaused: Boolean? = false,
    val reason: String? = null
)
