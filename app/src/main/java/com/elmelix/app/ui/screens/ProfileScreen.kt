package com.elmelix.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.data.models.BodyReport
import com.elmelix.app.data.models.SuggestedTargets
import com.elmelix.app.data.models.UserProfile
import com.elmelix.app.ui.components.FitTrackBadge
import com.elmelix.app.ui.components.FitTrackCard
import com.elmelix.app.ui.theme.AccentCyan
import com.elmelix.app.ui.theme.AccentGold
import com.elmelix.app.ui.theme.AccentOrange
import com.elmelix.app.ui.theme.AccentRed
import com.elmelix.app.ui.theme.BorderColor
import com.elmelix.app.ui.theme.CardBackgroundElevated
import com.elmelix.app.ui.theme.DarkBackground
import com.elmelix.app.ui.theme.InputBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextDim
import com.elmelix.app.ui.theme.TextMuted
import com.elmelix.app.ui.theme.TextPrimary
import com.google.gson.Gson
import kotlinx.coroutines.launch

// Profile screen: loads the profile, shows targets, report history, consent toggles,
// security actions and the legal / report / macro dialogs.
@Composable
fun ProfileScreen(onLogout: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered so one Gson instance survives recomposition instead of being rebuilt on every
    // pass.
    val gson = remember { Gson() }

    // State
    // 1. Core Data States
    val userProfile = remember { mutableStateOf<UserProfile?>(null) }

    // Starts empty, which keeps the history card hidden until reports are loaded.
    val bodyReports = remember { mutableStateOf<List<BodyReport>>(emptyList()) }

    // 2. UI States
    val isLoadingProfile = remember { mutableStateOf(true) }

    val syncStatus = remember { mutableStateOf<String?>(null) }

    val errorMessage = remember { mutableStateOf<String?>(null) }

    // 3. WhatsApp & In-app reminder toggles
    val whatsappRemindersEnabled = remember { mutableStateOf(true) }

    val inappWorkoutReminders = remember { mutableStateOf(true) }

    val inappWaterReminders = remember { mutableStateOf(true) }

    val reminderMorningHour = remember { mutableStateOf(6) }

    val reminderEveningHour = remember { mutableStateOf(18) }

    val waterReminderIntervalHours = remember { mutableStateOf(2) }

    val showPasswordDialog = remember { mutableStateOf(false) } // Security Section Dialogs

    val showPrivacyDialog = remember { mutableStateOf(false) }

    val showTermsDialog = remember { mutableStateOf(false) }

    // 5. Report review dialog
    val showReportDialog = remember { mutableStateOf(false) }

    // Set by the image upload path together with suggestedTargets. Both feed ReportReviewDialog.
    val selectedReport = remember { mutableStateOf<BodyReport?>(null) }

    val suggestedTargets = remember { mutableStateOf<SuggestedTargets?>(null) }

    val uriHandler = LocalUriHandler.current
    
    val isUploadingPhoto = remember { mutableStateOf(false) }

    // 4. Manual Macro Calculator Dialog
    val showManualMacro = remember { mutableStateOf(false) }

    // Initial load
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs once when the screen enters composition, not on
        // recomposition. refreshProfile gets the state holders themselves so it can fill the
        // profile, the reminder toggles and hours, and the report list from one load.
        refreshProfile(
            coroutineScope, isLoadingProfile, gson,
            userProfile, whatsappRemindersEnabled, inappWorkoutReminders,
            inappWaterReminders, reminderMorningHour, reminderEveningHour,
            waterReminderIntervalHours, bodyReports, errorMessage
        )
    }

    // GetContent hands back a nullable Uri, which is null when the picker is closed without a
    // choice. onImagePicked receives that value as is, together with the state it needs to open
    // the report review dialog.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        onImagePicked(coroutineScope, isUploadingPhoto, syncStatus, errorMessage, context, userProfile, selectedReport, suggestedTargets, showReportDialog, uri)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBackground)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text("Profile & Smart Targets", color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Biometric calibration, daily macro pools & DPDP consent", color = TextMuted, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))

        // Syncing progress
        syncStatus.value?.let { status ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = NeonEmerald.copy(alpha = 0.15f))
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = NeonEmerald, strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(status, color = NeonEmerald, fontSize = 12.sp)
                }
            }
        }

        // Errors
        errorMessage.value?.let { error ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = AccentRed.copy(alpha = 0.15f))
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.ErrorOutline,
                        contentDescription = null, modifier = Modifier.size(18.dp), tint = AccentRed
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(error, color = Color(0xFFFCA5A5), fontSize = 12.sp)
                }
            }
        }

        // Profile Header Summary
        FitTrackCard {
            ProfileScreenHeaderCard(userProfile)
        }
        Spacer(Modifier.height(14.dp))

        // Active Targets Auto-Calibrated card
        FitTrackCard {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Daily Nutrition Targets", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // targetsLocked is compared with true because the profile or the flag may be null.
                // A missing profile counts as unlocked and shows "Auto-Calibrated".
                if (userProfile.value?.targetsLocked == true) {
                    Text("Admin Prescribed", color = AccentGold, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                } else {
                    Text("Auto-Calibrated", color = NeonEmerald, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                if (userProfile.value?.targetsLocked == true) "🔒 Targets are currently locked by your coach/administrator to ensure training adherence." else "Derived automatically from your latest Cult Smart Scale report and fitness goal.",
                color = TextMuted, fontSize = 12.sp, lineHeight = 16.sp
            )
            
            Spacer(Modifier.height(12.dp))
            Divider(color = BorderColor)
            Spacer(Modifier.height(12.dp))

            // Targets grid
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column {
                    Text("CALORIES", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // Values after ?: are shown while the profile is still null or a field is
                    // missing. A profile with no calorie target shows "2000 kcal".
                    Text("${userProfile.value?.dailyCalorieTarget ?: 2000} kcal", color = NeonEmerald, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("PROTEIN", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // toInt() truncates rather than rounds. For example, 120.9 g is shown as "120
                    // g".
                    Text("${userProfile.value?.proteinTargetG?.toInt() ?: 120} g", color = AccentCyan, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("CARBS", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("${userProfile.value?.carbsTargetG?.toInt() ?: 200} g", color = AccentCyan, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("FAT", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("${userProfile.value?.fatTargetG?.toInt() ?: 60} g", color = Color(0xFFFBBF24), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
            }
            
            Spacer(Modifier.height(12.dp))
            
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column {
                    Text("FIBER", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("${userProfile.value?.fiberTargetG?.toInt() ?: 30} g", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("WATER", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("${userProfile.value?.waterTargetMl ?: 3000} ml", color = Color(0xFF60A5FA), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("FITNESS GOAL", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // The goal code falls back to "fat_loss" when absent. Underscores become
                    // spaces before uppercasing, so "fat_loss" shows as "FAT LOSS".
                    val goal = userProfile.value?.goal ?: "fat_loss"
                    Text(goal.replace("_", " ").uppercase(), color = NeonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // Measurement Report Upload Card
        FitTrackCard {
            ProfileScreenLauncherCard(launcher, isUploadingPhoto, showManualMacro)
        }

        if (bodyReports.value.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            FitTrackCard {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Measurement Reports History", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Text("${bodyReports.value.size} reports", color = TextMuted, fontSize = 11.sp)
                }
                Spacer(Modifier.height(10.dp))
                // Only the first five reports get a row, while the header above shows the full
                // count. With 8 reports the header reads "8 reports" and five rows appear.
                bodyReports.value.take(5).forEach { report ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(report.sourceName, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            // take(16) keeps at most the first 16 characters, and shorter strings
                            // show whole. If measuredAt is an ISO-8601 date-time, this keeps the
                            // date plus hours and minutes and drops seconds and any zone.
                            Text(report.measuredAt.take(16), color = TextMuted, fontSize = 11.sp)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            // Each metric column is drawn only when its value is non-null, so a
                            // report can show one, two or all three columns.
                            report.weightKg?.let { weight ->
                                Column(horizontalAlignment = Alignment.End) {
                                    Text("WEIGHT", color = TextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                                    Text("$weight kg", color = NeonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            report.bodyFatPct?.let { bf ->
                                Column(horizontalAlignment = Alignment.End) {
                                    Text("FAT %", color = TextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                                    Text("$bf%", color = AccentCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            report.bmrKcal?.let { bmr ->
                                Column(horizontalAlignment = Alignment.End) {
                                    Text("BMR", color = TextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                                    Text("$bmr kcal", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // DPDP Compliance
        FitTrackCard {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Security, contentDescription = null, modifier = Modifier.size(18.dp), tint = NeonEmerald)
                    Text("DPDP Act 2023 & Consent", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                FitTrackBadge("INDIA COMPLIANT")
            }
            Spacer(Modifier.height(10.dp))
            Text("Under the Digital Personal Data Protection Act, 2023, you have full control over your personal data and communications.", color = TextMuted, fontSize = 12.sp, lineHeight = 16.sp)
            Spacer(Modifier.height(12.dp))

            // WhatsApp reminders toggle
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the label column take the spare width and wrap, so the Switch
                // keeps its full size on narrow screens.
                Column(modifier = Modifier.weight(1f)) {
                    Text("WhatsApp Workout Reminders", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text("Morning workout routine & evening incomplete check. Reply STOP anytime.", color = TextMuted, fontSize = 11.sp)
                }
                Switch(
                    checked = whatsappRemindersEnabled.value,
                    onCheckedChange = {
                        whatsappRemindersEnabled.value = it
                        coroutineScope.launch {
                            // Every switch sends all six reminder settings, not only the one that
                            // changed. Its own new value comes from `it`, and the other five are
                            // read from their current states.
                            updateReminderSettings(
                                it, inappWorkoutReminders.value, inappWaterReminders.value,
                                reminderMorningHour.value, reminderEveningHour.value, waterReminderIntervalHours.value
                            )
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = DarkBackground, checkedTrackColor = NeonEmerald,
                        uncheckedThumbColor = TextMuted, uncheckedTrackColor = InputBackground
                    )
                )
            }
            Spacer(Modifier.height(8.dp))

            // In-App Workout Routine Notifications
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("In-App Workout Reminders", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text("Daily routine alerts and workout streak nudges in your notification center.", color = TextMuted, fontSize = 11.sp)
                }
                Switch(
                    checked = inappWorkoutReminders.value,
                    onCheckedChange = {
                        inappWorkoutReminders.value = it
                        coroutineScope.launch {
                            // Same full set of six settings as the WhatsApp switch, with `it`
                            // standing in for the workout flag.
                            updateReminderSettings(
                                whatsappRemindersEnabled.value, it, inappWaterReminders.value,
                                reminderMorningHour.value, reminderEveningHour.value, waterReminderIntervalHours.value
                            )
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = DarkBackground, checkedTrackColor = NeonEmerald,
                        uncheckedThumbColor = TextMuted, uncheckedTrackColor = InputBackground
                    )
                )
            }
            Spacer(Modifier.height(8.dp))

            // In-App Water Hydration Notifications
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("In-App Water Hydration Reminders", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text("Reminds you during active hours when water intake is behind target.", color = TextMuted, fontSize = 11.sp)
                }
                Switch(
                    checked = inappWaterReminders.value,
                    onCheckedChange = {
                        inappWaterReminders.value = it
                        coroutineScope.launch {
                            // Same full set of six settings as the WhatsApp switch, with `it`
                            // standing in for the water flag.
                            updateReminderSettings(
                                whatsappRemindersEnabled.value, inappWorkoutReminders.value, it,
                                reminderMorningHour.value, reminderEveningHour.value, waterReminderIntervalHours.value
                            )
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = DarkBackground, checkedTrackColor = NeonEmerald,
                        uncheckedThumbColor = TextMuted, uncheckedTrackColor = InputBackground
                    )
                )
            }
            Spacer(Modifier.height(8.dp))
            
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(10.dp)) {
                    Column {
                        Text("Morning", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        // Pads single-digit hours with a leading zero. For example, 6 becomes
                        // "06:00 AM" and 11 stays "11:00 AM".
                        Text("${if (reminderMorningHour.value < 10) "0${reminderMorningHour.value}" else "${reminderMorningHour.value}"}:00 AM", color = NeonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(10.dp)) {
                    Column {
                        Text("Evening", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        // Converts a 24-hour value to a 12-hour label by subtracting 12. For
                        // example, 18 becomes "6:00 PM". There is no zero padding here, unlike the
                        // morning label.
                        Text("${reminderEveningHour.value - 12}:00 PM", color = AccentOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Box(modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(10.dp)) {
                    Column {
                        Text("Water Every", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        Text("${waterReminderIntervalHours.value} hrs", color = AccentCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // Privacy & Terms links
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Privacy Policy →", modifier = Modifier.clickable { showPrivacyDialog.value = true }, color = NeonEmerald, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text("Terms of Service →", modifier = Modifier.clickable { showTermsDialog.value = true }, color = AccentCyan, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "🌐 Web Policy ↗",
                    modifier = Modifier.clickable { uriHandler.openUri("https://fittrack-coach.example/legal/privacy-policy.html") },
                    color = TextDim, fontSize = 11.sp
                )
            }
        }
        Spacer(Modifier.height(14.dp))

        // Security Actions
        FitTrackCard {
            Text("Security & Account", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))

            // Change Password
            Button(
                onClick = { showPasswordDialog.value = true },
                modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CardBackgroundElevated, contentColor = TextPrimary
                )
            ) {
                Icon(Icons.Default.Lock, contentDescription = null, tint = AccentCyan)
                Spacer(Modifier.width(6.dp))
                Text("Change Password")
            }
            Spacer(Modifier.height(8.dp))

            // Logout
            Button(
                onClick = { SessionManager.clearSession(); onLogout() },
                modifier = Modifier.fillMaxWidth().height(44.dp), shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AccentRed.copy(alpha = 0.15f),
                    contentColor = Color(0xFFFCA5A5)
                )
            ) {
                Icon(Icons.Default.ExitToApp, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("Log Out")
            }
        }
        Spacer(Modifier.height(20.dp))

        // App Version Footer
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("FitTrack v1.0.10 (Build 11)", color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            Text("DPDP Act 2023 Compliant • Secure Health Tracking", color = TextMuted.copy(alpha = 0.5f), fontSize = 10.sp)
        }
        Spacer(Modifier.height(24.dp))
    }

    // ── Dialogs ──────────────────────────────────────────────────

    if (showReportDialog.value && selectedReport.value != null) {
        ReportReviewDialog(
            selectedReport.value!!,
            suggestedTargets.value,
            userProfile.value?.targetsLocked == true,
            {
                // Clearing selectedReport along with the flag means the next open needs a fresh
                // selection from the upload flow.
                showReportDialog.value = false
                selectedReport.value = null
            },
            { report, weight, bodyFat ->
                onReportReviewed(coroutineScope, showReportDialog, selectedReport, isLoadingProfile, gson, userProfile, whatsappRemindersEnabled, inappWorkoutReminders, inappWaterReminders, reminderMorningHour, reminderEveningHour, waterReminderIntervalHours, bodyReports, errorMessage, report, weight, bodyFat)
            }
        )
    }

    // On save the dialog closes first and then the profile is reloaded, so the targets card shows
    // the newly stored values.
    if (showManualMacro.value) {
        ManualMacroCalculatorDialog(
            profile = userProfile.value,
            onDismiss = { showManualMacro.value = false },
            onSave = {
                showManualMacro.value = false
                refreshProfile(coroutineScope, isLoadingProfile, gson, userProfile, whatsappRemindersEnabled, inappWorkoutReminders, inappWaterReminders, reminderMorningHour, reminderEveningHour, waterReminderIntervalHours, bodyReports, errorMessage)
            }
        )
    }

    if (showPasswordDialog.value) {
        ChangePasswordDialog(onDismiss = { showPasswordDialog.value = false })
    }

    if (showPrivacyDialog.value) {
        LegalDocumentDialog(
            title = "FitTrack Privacy Policy (DPDP Act 2023)",
            body = "• Data Fiduciary: FitTrack Health & Wellness (Grievance Officer: J. Doe, grievance@fittrack-coach.example, Hyderabad, India).\n\n• Data Collected: Name, Email, WhatsApp Phone (+91), Body Weight, Body Fat %, Circumference Measurements, Daily Food Logs, Water Intake, and Workout Sets.\n\n• Purpose: Health tracking, personalized calorie/macro targets (BMR formulas), and routine delivery. Data is NEVER sold to third parties or insurance firms.\n\n• WhatsApp Opt-Out: Reply STOP to any message or toggle off in this app to revoke consent instantly. Reply START to resume.\n\n• Rights: Under DPDP Act 2023, you have the right to access, correct, erase your data, and file grievances.",
            url = "https://fittrack-coach.example/legal/privacy-policy.html",
            onDismiss = { showPrivacyDialog.value = false }
        )
    }

    if (showTermsDialog.value) {
        LegalDocumentDialog(
            title = "FitTrack Terms of Service",
            body = "• Strict Non-Medical Disclaimer: FitTrack is an informational personal fitness tracker, NOT a medical device or licensed healthcare practice. Always consult a physician before strenuous workouts or caloric deficits.\n\n• Account Security: Access is invite-only. You must keep credentials confidential.\n\n• Target Locking: Your trainer or administrator may lock targets to maintain coaching consistency.\n\n• Governing Law: Republic of India. Disputes are subject to the exclusive jurisdiction of courts in Hyderabad, Telangana.",
            url = "https://fittrack-coach.example/legal/terms-of-service.html",
            onDismiss = { showTermsDialog.value = false }
        )
    }
}
