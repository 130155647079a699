package com.elmelix.app.ui.screens

// App-side settings the monthly report dialog reads: the last generated monthly report, as JSON.
data class AppSettings(
    val lastMonthlyWeeklyReportJson: String? = null
)
