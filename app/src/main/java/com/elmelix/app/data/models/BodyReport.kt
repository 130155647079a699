package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Body composition report of a user, such as a smart scale measurement.
 */
data class BodyReport(
    val id: Int? = null,
    @SerializedName("user_id") val userId: Int? = null,
    
    // Core measurement tags
    @SerializedName("measured_at") val measuredAt: String = "",
    @SerializedName("source_name") val sourceName: String = "Smart Scale Report",
    val confidence: String = "high",
    
    // Core Analytics
    @SerializedName("weight_kg") val weightKg: Float? = null,
    @SerializedName("body_fat_pct") val bodyFatPct: Float? = null,
    val bmi: Float? = null,
    @SerializedName("total_body_water_kg") val totalBodyWaterKg: Float? = null,
    @SerializedName("protein_mass_kg") val proteinMassKg: Float? = null,
    @SerializedName("fat_mass_kg") val fatMassKg: Float? = null,
    @SerializedName("minerals_kg") val mineralsKg: Float? = null,
    @SerializedName("lean_body_mass_kg") val leanBodyMassKg: Float? = null,
    
    // Advanced health & composition details
    @SerializedName("visceral_fat") val visceralFat: Float? = null,
    @SerializedName("subcutaneous_fat_kg") val subcutaneousFatKg: Float? = null,
    @SerializedName("bmr_kcal") val bmrKcal: Int? = null,
    @SerializedName("health_score") val healthScore: Float? = null,
    @SerializedName("body_age") val bodyAge: Int? = null,
    @SerializedName("standard_weight_kg") val standardWeightKg: Float? = null,
    @SerializedName("weight_control_kg") val weightControlKg: Float? = null,
    @SerializedName("fat_control_kg") val fatControlKg: Float? = null,
    @SerializedName("muscle_control_kg") val muscleControlKg: Float? = null,
    
    @SerializedName("body_type") val bodyType: String? = null,
    @SerializedName("obesity_level") val obesityLevel: String? = null,
    @SerializedName("health_evaluation") val healthEvaluation: String? = null,
    
    // Regional Metrics
    @SerializedName("left_arm_fat_kg") val leftArmFatKg: Float? = null,
    @SerializedName("right_arm_fat_kg") val rightArmFatKg: Float? = null,
    @SerializedName("trunk_fat_kg") val trunkFatKg: Float? = null,
    @SerializedName("left_leg_fat_kg") val leftLegFatKg: Float? = null,
    @SerializedName("right_leg_fat_kg") val rightLegFatKg: Float? = null,
    
    @SerializedName("left_arm_muscle_kg") val leftArmMuscleKg: Float? = null,
    @SerializedName("right_arm_muscle_kg") val rightArmMuscleKg: Float? = null,
    @SerializedName("trunk_muscle_kg") val trunkMuscleKg: Float? = null,
    @SerializedName("left_leg_muscle_kg") val leftLegMuscleKg: Float? = null,
    @SerializedName("right_leg_muscle_kg") val rightLegMuscleKg: Float? = null,
    
    val notes: String? = null
)
