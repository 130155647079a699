/*
 * Gson model holding a success flag, error text, an extracted BodyReport, SuggestedTargets and a
 * lock flag.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave both flags false and the other fields null.
 */
data class ParseReportResponse(
    val success: Boolean = false,
    @SerializedName("extracted_report")
    val extractedReport: BodyReport? = null,
    @SerializedName("suggested_targets")
    val suggestedTargets: SuggestedTargets? = null,
    @SerializedName("targets_locked")
    val targetsLocked: Boolean = false,
    val error: String? = null
)
