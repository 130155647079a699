/*
 * A suspending save for a weight entry. It sends the weight, today's date and optional fields
 * through ApiClient, then calls onSaved. Any exception only resets isSaving.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal suspend fun saveWeightLog(
    weightKg: Float,
    onSaved: () -> Unit,
    fatText: MutableState<String>,
    notesText: MutableState<String>,
    isSaving: MutableState<Boolean>
) {
    try {
        val body = mutableMapOf<String, Any>(
            "weight_kg" to weightKg,
            "date"      to SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(Date())
        )
        fatText.value.toFloatOrNull()?.let { body["body_fat_pct"] = it }
        // Empty or whitespace-only notes are omitted, and other notes are sent trimmed, so "  ran
        // 5k " becomes "ran 5k".
        if (notesText.value.isNotBlank()) body["notes"] = notesText.value.trim()
        ApiClient.getApi().saveWeightLog(body); onSaved()
    } catch (_: Exception) { isSaving.value = false }
}
