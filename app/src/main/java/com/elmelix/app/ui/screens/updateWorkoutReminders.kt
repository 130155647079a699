/*
 * Pushes the complete notification-preferences request to the server, with the workout toggle set
 * from checked and WhatsApp, water and the three hour settings read from the caller's states. Each
 * call replaces all six fields, not just the one the user changed.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.NotificationPreferencesRequest

internal suspend fun updateWorkoutReminders(
    checked: Boolean,
    whatsappRemindersEnabled: MutableState<Boolean>,
    waterReminders: MutableState<Boolean>,
    morningHour: MutableState<Int>,
    eveningHour: MutableState<Int>,
    waterIntervalHours: MutableState<Int>
) {
    try {
        // If the request throws, the catch below swallows it, so the caller gets no failure signal
        // and its toggle can end up different from the server's.
        ApiClient.getApi().updateNotificationPreferences(
            NotificationPreferencesRequest(
                whatsappRemindersEnabled = whatsappRemindersEnabled.value,
                inappWorkoutReminders = checked,
                inappWaterReminders = waterReminders.value,
                reminderMorningHour = morningHour.value,
                reminderEveningHour = eveningHour.value,
                waterReminderIntervalHours = waterIntervalHours.value,
            ),
        )
    } catch (e: Exception) {
        // Failures to sync preferences are ignored.
    }
}
