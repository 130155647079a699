package com.elmelix.app.ui.screens

// A monthly report split into weeks, as the monthly ReportReviewDialog shows and shares it. The
// property names are the report's JSON keys; every field has a default, so absent keys keep them.
data class MonthlyWeeklyReport(
    val title: String = "",
    val summary: String = "",
    val period: MonthlyWeeklyReportPeriod = MonthlyWeeklyReportPeriod(),
    val weeks: List<MonthlyWeeklyReportWeek> = emptyList(),
    val key_improvements: List<String> = emptyList(),
    val key_regressions: List<String> = emptyList(),
    val promise_section: String = "",
    val next_cycle_plan: String = ""
)

data class MonthlyWeeklyReportPeriod(
    val rangeLabel: String = ""
)

// One week of the report; a null metric is shown as "NA".
data class MonthlyWeeklyReportWeek(
    val start: String = "",
    val end: String = "",
    val gym_days: Int = 0,
    val target_workouts: Int = 0,
    val weight_trend: Float? = null,
    val body_fat_pct: Float? = null,
    val muscle_mass_pct: Float? = null,
    val visceral: Float? = null,
    val resting_heart_rate_bpm: Int? = null,
    val avg_heart_rate_bpm: Int? = null,
    val session_effort_level: String? = null,
    val meal_sessions: Int = 0,
    val meal_events: Int = 0,
    val estimated_comment_ids: List<Int> = emptyList()
)
