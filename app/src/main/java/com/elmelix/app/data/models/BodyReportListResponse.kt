package com.elmelix.app.data.models

// ─── Body Report Data Classes ────────────────────────────────────────────

data class BodyReportListResponse(
    val success: Boolean = false,
    val count: Int = 0,
    val reports: List<BodyReport> = emptyList()
)
