/*
 * A Compose save button for logged body measurements. When clicked, it sets the shared isSaving
 * flag and starts a coroutine. That coroutine builds a request body from today's date plus
 * whichever measurement texts parse as numbers, then sends it through ApiClient. On success it
 * calls onSaved; on any exception it only clears isSaving. The text states are read when the click
 * runs, not when the button is composed.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.ui.components.FitTrackButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Save button for the log-measurements dialog. */
internal class LogMeasurementsSaveButton(
    private val coroutineScope: CoroutineScope,
    private val onSaved: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val waist: MutableState<String>,
    private val chest: MutableState<String>,
    private val hips: MutableState<String>,
    private val arms: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val saving = isSaving.value
        // Only coroutineScope and onSaved key the remembered lambda, so the lambda survives
        // recomposition and still reads the current measurement text through the MutableState
        // references.
        val onSave = remember(coroutineScope, onSaved) {
            {
                isSaving.value = true
                coroutineScope.launch {
                    try {
                        // The date is today's local date in the default time zone, formatted with
                        // Locale.US so the digits stay ASCII, for example 2-digit month and day.
                        val body = mutableMapOf<String, Any>(
                            "date" to SimpleDateFormat(
                                "yyyy-MM-dd",
                                Locale.US
                            ).format(Date())
                        )
                        // Non-numeric or blank text gives null, so the key is left out: "72.5"
                        // adds 72.5f, while "" or "abc" adds nothing.
                        waist.value.toFloatOrNull()?.let { body["waist_cm"] = it }
                        chest.value.toFloatOrNull()?.let { body["chest_cm"] = it }
                        hips.value.toFloatOrNull()?.let { body["hips_cm"] = it }
                        arms.value.toFloatOrNull()?.let { body["arms_cm"] = it }
                        ApiClient.getApi().saveMeasurements(body)
                        // This runs only if saveMeasurements returns without throwing, and
                        // isSaving is left true on this path.
                        onSaved()
                    } catch (_: Exception) {
                        // Clearing the flag stops the loading state, so the button can be pressed
                        // again.
                        isSaving.value = false
                    }
                }
            }
        }
        FitTrackButton(
            text = "Save",
            onClick = { onSave() },
            isLoading = saving
        )
    }
}
