/*
 * Sends the whole notification-preferences set to the server, with the WhatsApp toggle taken from
 * checked and the other five fields read from the caller's states. Because every field is sent,
 * the server gets whatever those states hold at call time.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.NotificationPreferencesRequest

internal suspend fun updateWhatsappReminders(
    checked: Boolean,
    workoutReminders: MutableState<Boolean>,
    waterReminders: MutableState<Boolean>,
    morningHour: MutableState<Int>,
    eveningHour: MutableState<Int>,
    waterIntervalHours: MutableState<Int>
) {
    try {
        // checked is passed as a parameter, not read from a state, so this works even before the
        // caller writes the new toggle value into its own state.
        ApiClient.getApi().updateNotificationPreferences(
            NotificationPreferencesRequest(
                whatsappRemindersEnabled = checked,
                inappWorkoutReminders = workoutReminders.value,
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
