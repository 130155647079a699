/*
 * Reminder settings mapped from snake_case JSON keys by Gson, with a default for every field.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; Gson then leaves
 * absent keys at these values, e.g. evening hour 18.
 */
data class NotificationPreferences(
    @SerializedName("whatsapp_reminders_enabled")
    val whatsappRemindersEnabled: Boolean = true,
    @SerializedName("whatsapp_water_reminders_enabled")
    val whatsappWaterRemindersEnabled: Boolean = false,
    @SerializedName("inapp_workout_reminders")
    val inappWorkoutReminders: Boolean = true,
    @SerializedName("inapp_water_reminders")
    val inappWaterReminders: Boolean = true,
    @SerializedName("reminder_morning_hour")
    val reminderMorningHour: Int = 6,
    @SerializedName("reminder_evening_hour")
    val reminderEveningHour: Int = 18,
    @SerializedName("water_reminder_interval_hours")
    val waterReminderIntervalHours: Int = 2
)
