/*
 * Carries one meal entry's date, meal type, name, calories and macros. Gson writes each annotated
 * property under its snake_case key, and the last four fields have defaults so callers can omit
 * them.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class AddFoodLogRequest(
    val date: String,
    @SerializedName("meal_type") val mealType: String,
    @SerializedName("custom_name") val customName: String,
    val calories: Float,
    @SerializedName("protein_g") val proteinG: Float,
    @SerializedName("carbs_g") val carbsG: Float,
    @SerializedName("fat_g") val fatG: Float,
    @SerializedName("fiber_g") val fiberG: Float? = 0f,
    @SerializedName("food_id") val foodId: Int? = null,
    val quantity: Float? = 1f,
    @SerializedName("serving_label") val servingLabel: String? = null
)
