package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

// ── Weight Log ────────────────────────────────────────────────────────────────

data class WeightLogItem(
    val id: Int,
    val date: String,
    @SerializedName("weight_kg") val weightKg: Float,
    @SerializedName("body_fat_pct") val bodyFatPct: Float?,
    val notes: String?,
    @SerializedName("created_at") val createdAt: String
)
