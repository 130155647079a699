package com.elmelix.app.ui.screens

import android.content.Context
import android.content.Intent

// Shares a text report through Android's share sheet, where WhatsApp is one of the targets.
object FitTrackWhatsApp {
    // Opens an ACTION_SEND chooser with the text, titled with fileName.
    fun share(context: Context, fileName: String, content: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, fileName)
            putExtra(Intent.EXTRA_TEXT, content)
        }
        context.startActivity(Intent.createChooser(intent, fileName))
    }

    // "Raport_<period>.txt" (the title when the period has no label); characters unfit for a file
    // name become '_'.
    fun buildMonthlyWeeklyReportFileName(report: MonthlyWeeklyReport): String {
        val label = report.period.rangeLabel.ifBlank { report.title }.ifBlank { "lunar" }
        return "Raport_" + label.replace(Regex("[^A-Za-z0-9._-]+"), "_") + ".txt"
    }
}
