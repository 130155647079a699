/*
 * Carries the same seven settings and JSON keys as NotificationPreferences, serialized by Gson as
 * a request body.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only the WhatsApp water flag has a default (false), so callers must supply the other six values.
 */
data class NotificationPreferencesRequest(
    @SerializedName("whatsapp_reminders_enabled")
    val whatsappRemindersEnabled: Boolean,
    @SerializedName("whatsapp_water_reminders_enabled")
    val whatsappWaterRemindersEnabled: Boolean = false,
    @SerializedName("inapp_workout_reminders")
    val inappWorkoutReminders: Boolean,
    @SerializedName("inapp_water_reminders")
    val inappWaterReminders: Boolean,
    @SerializedName("reminder_morning_hour")
    val reminderMorningHour: Int,
    @SerializedName("reminder_evening_hour")
    val reminderEveningHour: Int,
    @SerializedName("water_reminder_interval_hours")
    val waterReminderIntervalHours: Int
)
