/*
 * Updates the server's notification preferences with the water toggle set from checked, while
 * WhatsApp, workout, morning hour, evening hour and water interval keep the values now held in the
 * caller's states. All six fields go out together in one request.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.NotificationPreferencesRequest

internal suspend fun updateWaterReminders(
    checked: Boolean,
    whatsappRemindersEnabled: MutableState<Boolean>,
    workoutReminders: MutableState<Boolean>,
    morningHour: MutableState<Int>,
    eveningHour: MutableState<Int>,
    waterIntervalHours: MutableState<Int>
) {
    try {
        // waterIntervalHours is sent unchanged even when checked is false; only the
        // inappWaterReminders flag carries the new on or off choice.
        ApiClient.getApi().updateNotificationPreferences(
            NotificationPreferencesRequest(
                whatsappRemindersEnabled = whatsappRemindersEnabled.value,
                inappWorkoutReminders = workoutReminders.value,
                inappWaterReminders = checked,
                reminderMorningHour = morningHour.value,
                reminderEveningHour = eveningHour.value,
                waterReminderIntervalHours = waterIntervalHours.value,
            ),
        )
    } catch (e: Exception) {
        // Failures to sync preferences are ignored.
    }
}
