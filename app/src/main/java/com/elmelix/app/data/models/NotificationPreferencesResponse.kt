/*
 * Pairs a success flag with preferences that stay null when absent.
 */
package com.elmelix.app.data.models

data class NotificationPreferencesResponse(
    val success: Boolean = false,
    val preferences: NotificationPreferences? = null
)
