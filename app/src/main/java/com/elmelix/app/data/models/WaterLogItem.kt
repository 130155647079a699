/*
 * Holds one water log entry, with Gson mapping its amount_ml and created_at keys.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class WaterLogItem(
    val id: Int,
    @SerializedName("amount_ml") val amountMl: Int,
    @SerializedName("created_at")  val createdAt: String,
)
