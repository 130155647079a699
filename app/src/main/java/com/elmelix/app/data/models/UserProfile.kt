/*
 * Models one user's profile as read from or sent as JSON through Gson, with each SerializedName
 * annotation tying a snake_case key to a camelCase property. Identity and body fields are
 * nullable, while the nutrition targets, unit system, lock flag and reminder settings carry Kotlin
 * default values.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality and hashCode cover every constructor property, and copy() can change
 * one setting, such as waterReminderIntervalHours, while keeping the rest. Defaults apply only to
 * arguments left out of a Kotlin constructor call, so UserProfile(null, null, null, null, null,
 * null, null, null) gets a 2000 calorie target.
 */
data class UserProfile(
    val id: Int?,
    @SerializedName("user_id") val userId: Int?,
    val gender: String?,
    @SerializedName("date_of_birth") val dateOfBirth: String?,
    @SerializedName("height_cm") val heightCm: Float?,
    @SerializedName("activity_level") val activityLevel: String?,
    val goal: String?,
    @SerializedName("target_weight_kg") val targetWeightKg: Float?,
    @SerializedName("daily_calorie_target") val dailyCalorieTarget: Int = 2000,
    @SerializedName("protein_target_g") val proteinTargetG: Float = 120f,
    @SerializedName("carbs_target_g") val carbsTargetG: Float = 200f,
    @SerializedName("fat_target_g") val fatTargetG: Float = 60f,
    @SerializedName("fiber_target_g") val fiberTargetG: Float = 30f,
    @SerializedName("water_target_ml") val waterTargetMl: Int = 3000,
    @SerializedName("unit_system") val unitSystem: String = "metric",
    @SerializedName("targets_locked") val targetsLocked: Boolean = false,
    // Reminder preferences (WhatsApp and in-app switches)
    @SerializedName("whatsapp_otp_enabled") val whatsappOtpEnabled: Boolean = true,
    @SerializedName("whatsapp_reminders_enabled") val whatsappRemindersEnabled: Boolean = true,
    @SerializedName("whatsapp_water_reminders_enabled") val whatsappWaterRemindersEnabled: Boolean = false,
    @SerializedName("inapp_workout_reminders") val inappWorkoutReminders: Boolean = true,
    @SerializedName("inapp_water_reminders") val inappWaterReminders: Boolean = true,
    // Hours of day for workout reminders.
    @SerializedName("reminder_morning_hour") val reminderMorningHour: Int = 6,
    @SerializedName("reminder_evening_hour") val reminderEveningHour: Int = 18,
    // Interval between water reminders, in hours.
    @SerializedName("water_reminder_interval_hours") val waterReminderIntervalHours: Int = 2,
)
