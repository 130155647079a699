package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Ejercicio en el Catálogo Maestro
 */
data class MasterExercise(
    val id: Int,
    val name: String,
    @SerializedName("body_part") val bodyPart: String,
    @SerializedName("target_muscle") val targetMuscle: String,
    @SerializedName("secondary_muscles") val secondaryMuscles: List<String>? = null,
    val equipment: String,
    val mechanic: String? = null,
    @SerializedName("gif_url") val gifUrl: String? = null,
    @SerializedName("video_url") val videoUrl: String? = null,
    val instructions: String? = null,
    val tips: String? = null
)
