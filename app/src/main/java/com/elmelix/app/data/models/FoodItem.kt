/*
 * Describes one food with its serving size and nutrient values, read from JSON whose snake_case
 * keys Gson maps onto these camelCase fields through SerializedName.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class FoodItem(
    val id: Int,
    val name: String,
    val brand: String?,
    @SerializedName("serving_size") val servingSize: Float,
    @SerializedName("serving_unit") val servingUnit: String,
    @SerializedName("serving_label") val servingLabel: String?,
    val calories: Float,
    @SerializedName("protein_g") val proteinG: Float,
    @SerializedName("carbs_g") val carbsG: Float,
    @SerializedName("fat_g") val fatG: Float,
    @SerializedName("fiber_g") val fiberG: Float
)
