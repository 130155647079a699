package com.elmelix.app.data.models

// ─── Daily Food Response ─────────────────────────────────────────────────────

data class DailyFoodLogResponse(
    val success: Boolean,
    val date: String,
    val totals: MacroTotals,
    val targets: MacroTargets,
    val meals: Map<String, List<FoodLogEntry>>,
    val logs: List<FoodLogEntry>
)
