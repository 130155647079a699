/*
 * Legal copy is held as compile-time string constants, with one composable that turns two Boolean
 * states into dialogs. Each dialog is composed only while its MutableState is true, and its
 * dismiss callback writes false back to that same state. The caller therefore opens a dialog by
 * setting the flag, and the dialog closes itself. Both flags can be true together, and then both
 * dialogs are composed.
 */
package com.elmelix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// The legal texts that the login links and the profile's legal section show.
internal const val PRIVACY_POLICY_TEXT = "• Data Fiduciary: FitTrack Health & Wellness (Grievance Officer: J. Doe, grievance@fittrack-coach.example, Hyderabad, India).\n\n• Data Collected: Name, Email, WhatsApp Phone (+91), Body Weight, Body Fat %, Circumference Measurements, Daily Food Logs, Water Intake, and Workout Sets.\n\n• Purpose: Health tracking, personalized calorie/macro targets (BMR formulas), and routine delivery. Data is NEVER sold to third parties or insurance firms.\n\n• WhatsApp Opt-Out: Reply STOP to any message or toggle off in this app to revoke consent instantly. Reply START to resume.\n\n• Rights: Under DPDP Act 2023, you have the right to access, correct, erase your data, and file grievances."

/**
 * Like the privacy text, the bullet items are separated by "\n\n" so each one appears as its own
 * paragraph.
 */
internal const val TERMS_OF_SERVICE_TEXT = "• Strict Non-Medical Disclaimer: FitTrack is an informational personal fitness tracker, NOT a medical device or licensed healthcare practice. Always consult a physician before strenuous workouts or caloric deficits.\n\n• Account Security: Access is invite-only. You must keep credentials confidential.\n\n• Target Locking: Your trainer or administrator may lock targets to maintain coaching consistency.\n\n• Governing Law: Republic of India. Disputes are subject to the exclusive jurisdiction of courts in Hyderabad, Telangana."

/** The Privacy Policy and Terms of Service dialogs, each shown while its flag is set. */
@Composable
internal fun LegalDocumentDialogs(showPrivacyDialog: MutableState<Boolean>, showTermsDialog: MutableState<Boolean>) {
    // The states are passed in rather than their values, so dismissing can write false back to the
    // flag the caller holds.
    if (showPrivacyDialog.value) {
        LegalDocumentDialog(
            title = "FitTrack Privacy Policy (DPDP Act 2023)",
            content = PRIVACY_POLICY_TEXT,
            privacyUrl = "https://fittrack-coach.example/legal/privacy-policy.html",
            onDismiss = { showPrivacyDialog.value = false }
        )
    }

    // This check is independent of the privacy check above, and each flag is cleared only by its
    // own dialog.
    if (showTermsDialog.value) {
        LegalDocumentDialog(
            title = "FitTrack Terms of Service",
            content = TERMS_OF_SERVICE_TEXT,
            privacyUrl = "https://fittrack-coach.example/legal/terms-of-service.html",
            onDismiss = { showTermsDialog.value = false }
        )
    }
}
