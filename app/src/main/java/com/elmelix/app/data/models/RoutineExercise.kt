/*
 * One exercise within a routine day as Gson reads it, with optional descriptive and media fields
 * plus the prescribed sets, reps or steps.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Properties marked with SerializedName bind to snake_case JSON keys, while the others bind to
 * keys matching their own names.
 */
data class RoutineExercise(
    val id: Int,
    @SerializedName("day_id") val dayId: Int,
    @SerializedName("exercise_id") val exerciseId: Int? = null,
    val name: String,
    @SerializedName("target_muscle") val targetMuscle: String? = null,
    @SerializedName("body_part") val bodyPart: String? = null,
    val equipment: String? = null,
    @SerializedName("secondary_muscles") val secondaryMuscles: List<String>? = null,
    val alternatives: List<String>? = null,
    @SerializedName("gif_url") val gifUrl: String? = null,
    @SerializedName("video_url") val videoUrl: String? = null,
    val instructions: String? = null,
    val tips: String? = null,
    @SerializedName("tracking_type") val trackingType: String,
    @SerializedName("prescribed_sets") val prescribedSets: Int?,
    @SerializedName("prescribed_reps") val prescribedReps: String?,
    @SerializedName("prescribed_steps") val prescribedSteps: Int?,
    val notes: String?,
    @SerializedName("sort_order") val sortOrder: Int
)
