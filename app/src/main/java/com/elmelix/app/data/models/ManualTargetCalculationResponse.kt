/*
 * Reports a target calculation as a success flag with optional suggested targets or error text.
 */
package com.elmelix.app.data.models

data class ManualTargetCalculationResponse(
    val success: Boolean = false,
    val targets: SuggestedTargets? = null,
    val error: String? = null
)
