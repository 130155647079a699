/*
 * Describes one member account by identity, role, active or suspended status and daily calorie and
 * macro targets, with Gson mapping snake_case JSON keys onto camelCase properties.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only id, email and fullName lack constructor defaults; createdBy, assignedPlanName,
 * latestWeightKg and the other nullable fields may be left null.
 */
data class ManagedMember(
    val id: Int,
    val uuid: String? = null,
    val email: String,
    @SerializedName("full_name") val fullName: String,
    val phone: String? = null,
    val role: String = "user",
    @SerializedName("created_by") val createdBy: Int? = null,
    @SerializedName("organization_name") val organizationName: String? = null,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("suspension_reason") val suspensionReason: String? = null,
    @SerializedName("daily_calorie_target") val dailyCalorieTarget: Int = 2000,
    @SerializedName("protein_target_g") val proteinTargetG: Float = 120f,
    @SerializedName("carbs_target_g") val carbsTargetG: Float = 200f,
    @SerializedName("fat_target_g") val fatTargetG: Float = 60f,
    @SerializedName("assigned_plan_name") val assignedPlanName: String? = null,
    @SerializedName("latest_weight_kg") val latestWeightKg: Float? = null
)
