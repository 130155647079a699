/*
 * Summed calories and protein, carb, fat and fiber grams of an AI food calculation, each
 * defaulting to zero.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class AiFoodTotals(
    val calories: Float = 0f,
    @SerializedName("protein_g") val proteinG: Float = 0f,
    @SerializedName("carbs_g") val carbsG: Float = 0f,
    @SerializedName("fat_g") val fatG: Float = 0f,
    @SerializedName("fiber_g") val fiberG: Float = 0f
)
