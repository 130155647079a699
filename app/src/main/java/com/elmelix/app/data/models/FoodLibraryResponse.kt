/*
 * Wraps a success flag and a list of FoodItem records from one reply.
 */
package com.elmelix.app.data.models

data class FoodLibraryResponse(
    val success: Boolean,
    val foods: List<FoodItem>
)
