/*
 * Sends a picked document to the body-report parsing API and reports the outcome only through the
 * caller's state holders. The file's bytes are Base64-encoded and posted together with the
 * profile's activity level and goal. A successful reply with at least one usable metric fills the
 * review report and targets and opens the review dialog. Any other result sets an error message.
 * The parsing flag and status are cleared at the end.
 */
package com.elmelix.app.ui.screens

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.getErrorMessage
import com.elmelix.app.data.models.BodyReport
import com.elmelix.app.data.models.SuggestedTargets
import com.elmelix.app.data.models.UserProfile

internal suspend fun parseReportFile(
    context: Context,
    uri: Uri,
    errorMessage: MutableState<String?>,
    isParsingReport: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    userProfile: MutableState<UserProfile?>,
    reviewReport: MutableState<BodyReport?>,
    reviewSuggestedTargets: MutableState<SuggestedTargets?>,
    showReportReviewDialog: MutableState<Boolean>
) {
    try {
        // A null stream gives null bytes. `use` closes the stream even if reading throws.
        val fileBytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }

        if (fileBytes == null || fileBytes.isEmpty()) {
            errorMessage.value = "Selected file is empty."
            return
        }

        // NO_WRAP keeps the encoded payload on one line.
        val base64Payload = Base64.encodeToString(fileBytes, Base64.NO_WRAP)
        // The default name is used when the last path segment is null or blank.
        val fileName = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "Cult Smart Scale Report"

        val api = ApiClient.getApi()
        val parseReq = mapOf(
            "pdf_base64" to base64Payload,
            "source_name" to fileName,
            "activity_level" to (userProfile.value?.activityLevel ?: "moderate"),
            "goal" to (userProfile.value?.goal ?: "fat_loss")
        )

        val response = api.parseBodyReport(parseReq)
        if (response.isSuccessful && response.body()?.success == true) {
            val extracted = response.body()?.extractedReport
            // Only a report with weight, body fat or BMR is treated as readable.
            if (extracted != null && (extracted.weightKg != null || extracted.bodyFatPct != null || extracted.bmrKcal != null)) {
                reviewReport.value = extracted
                reviewSuggestedTargets.value = response.body()?.suggestedTargets
                statusMessage.value = null
                showReportReviewDialog.value = true
            } else {
                errorMessage.value = "Could not detect body composition metrics in this document. Please verify it is a Cult Smart Scale Pro or InBody report."
            }
        } else {
            errorMessage.value = response.getErrorMessage("Could not extract report readings.")
        }
    } catch (e: Exception) {
        errorMessage.value = "Error reading report file: " + e.localizedMessage
    } finally {
        // This `finally` block also runs after the empty-file return and after caught exceptions.
        isParsingReport.value = false
        statusMessage.value = null
    }
}
