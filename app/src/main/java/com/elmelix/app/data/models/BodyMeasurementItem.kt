package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * One entry in the body measurements list.
 * All measurement fields are nullable.
 */
data class BodyMeasurementItem(
    val id: Int,
    val date: String,
    @SerializedName("chest_cm") val chestCm: Float?,
    @SerializedName("waist_cm") val waistCm: Float?,
    @SerializedName("hips_cm") val hipsCm: Float?,
    @SerializedName("arms_cm") val armsCm: Float?,
    @SerializedName("thighs_cm") val thighsCm: Float?,
    @SerializedName("neck_cm") val neckCm: Float?,
    val notes: String?
)
