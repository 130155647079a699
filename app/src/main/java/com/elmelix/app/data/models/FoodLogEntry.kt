/*
 * Records one logged food entry with its date, meal type, quantity and nutrient amounts, mapped
 * from snake_case JSON keys through Gson SerializedName annotations.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class FoodLogEntry(
    val id: Int,
    @SerializedName("user_id") val userId: Int,
    val date: String,
    @SerializedName("meal_type") val mealType: String,
    @SerializedName("food_id") val foodId: Int?,
    @SerializedName("custom_name") val customName: String,
    val quantity: Float,
    @SerializedName("serving_label") val servingLabel: String?,
    val calories: Float,
    @SerializedName("protein_g") val proteinG: Float,
    @SerializedName("carbs_g") val carbsG: Float,
    @SerializedName("fat_g") val fatG: Float,
    @SerializedName("fiber_g") val fiberG: Float,
    @SerializedName("logged_at") val loggedAt: String?
)
