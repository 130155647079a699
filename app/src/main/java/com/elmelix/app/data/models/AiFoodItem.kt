/*
 * A single food entry in an AI calculation: its serving size in grams (default 100), calories, and
 * protein, carb, fat and fiber grams.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class AiFoodItem(
    val name: String = "",
    @SerializedName("serving_size_g") val servingSizeG: Float = 100f,
    val calories: Float = 0f,
    @SerializedName("protein_g") val proteinG: Float = 0f,
    @SerializedName("carbs_g") val carbsG: Float = 0f,
    @SerializedName("fat_g") val fatG: Float = 0f,
    @SerializedName("fiber_g") val fiberG: Float = 0f
)
