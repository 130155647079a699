/*
 * Gson reads this reply after a report save, with its success flag, optional message or error,
 * report id and any assigned targets.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

data class SaveReportResponse(
    val success: Boolean = false,
    val message: String? = null,
    @SerializedName("report_id") val reportId: Int? = null,
    @SerializedName("targets_locked") val targetsLocked: Boolean = false,
    @SerializedName("assigned_targets") val assignedTargets: SuggestedTargets? = null,
    val error: String? = null
)
