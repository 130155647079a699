/*
 * Renders the profile screen as one scrolling column of cards and runs the network calls behind
 * it. ProfileScreen creates remembered MutableState holders and passes them to top-level helpers,
 * which launch coroutines on the screen's scope and write results back into the same holders, so
 * the UI recomposes from them. refreshProfile fetches the profile first, copies its reminder
 * settings into the toggle holders, and then fetches the body-report list. The header, targets
 * card and history card read those holders and show defaults or nothing until they are filled.
 * Picking a report file goes through onReportFilePicked, while the macro, password and report
 * review dialogs keep their own state and report back through callbacks.
 */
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
import androidx.compose.foundation.shape.CircleShape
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
import com.elmelix.app.MainActivity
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
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.elmelix.app.data.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextButton
import com.elmelix.app.ui.components.FitTrackLegalDialog
import com.elmelix.app.ui.theme.BackgroundDark
import com.elmelix.app.ui.theme.CardBackground
import com.elmelix.app.ui.theme.DangerRed
import com.elmelix.app.ui.theme.TextSecondary
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.accentRed
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.cardBackgroundElevated
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import java.util.Locale
import kotlin.math.max
import kotlin.math.round
import kotlin.math.roundToInt
import com.elmelix.app.data.api.getErrorMessage

// Profile screen: loads the profile, shows targets, report history, consent toggles,
// security actions and the legal / report / macro dialogs.
@Composable
fun ProfileScreen(onLogout: () -> Unit) {
    // Used only by the file-picker callback, which hands it to onReportFilePicked and from there
    // to parseReportFile together with the picked Uri.
    val context = LocalContext.current
    // Scope tied to this composition. Every helper below launches on it rather than on its own
    // scope, so their coroutines are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // One Gson instance per composition, reused by each refreshProfile call to turn the untyped
    // profile value from the response into a UserProfile.
    val gson = remember { Gson() }

    // State
    // 1. Core Data States
    val userProfile = remember { mutableStateOf<UserProfile?>(null) }

    // Starts empty, so the history card stays hidden until refreshProfile stores a non-empty list.
    val bodyReports = remember { mutableStateOf<List<BodyReport>>(emptyList()) }

    // 2. UI States
    val isLoadingProfile = remember { mutableStateOf(true) }

    // While non-null, its text appears in the green progress card at the top. onReportFilePicked
    // sets it when the user chooses a file.
    val syncStatus = remember { mutableStateOf<String?>(null) }

    // While non-null, shown in the red card. refreshProfile writes load failures here, and
    // onReportFilePicked clears it before a new analysis starts.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // 3. WhatsApp & In-app reminder toggles
    val whatsappRemindersEnabled = remember { mutableStateOf(true) }

    // Like the other toggles, this starts as true only until refreshProfile copies the saved value
    // from the loaded profile.
    val inappWorkoutReminders = remember { mutableStateOf(true) }

    // Overwritten from the profile's inappWaterReminders once the profile loads.
    val inappWaterReminders = remember { mutableStateOf(true) }

    // Default 6, which the reminder footer renders as "06:00 AM" because hours below 10 get a
    // leading zero.
    val reminderMorningHour = remember { mutableStateOf(6) }

    // Default 18, which the footer renders as "6:00 PM" because it prints the value minus 12 with
    // a PM suffix.
    val reminderEveningHour = remember { mutableStateOf(18) }

    // Default 2, which the footer shows as "2 hrs". refreshProfile replaces it with the profile's
    // interval.
    val waterReminderIntervalHours = remember { mutableStateOf(2) }

    // Set by the Change Password button. ChangePasswordDialog's onDismiss sets it back to false.
    val showPasswordDialog = remember { mutableStateOf(false) } // Security Section Dialogs

    // Passed as a holder, not a value, to LegalDocumentDialogs at the end of the screen, together
    // with showTermsDialog, so that function reads the flag the links set.
    val showPrivacyDialog = remember { mutableStateOf(false) }

    // Set to true by the "Terms of Service" link in the consent card.
    val showTermsDialog = remember { mutableStateOf(false) }

    // 5. Report review dialog
    val showReportDialog = remember { mutableStateOf(false) }

    // The review dialog is composed only while showReportDialog is true and this is non-null.
    // Dismissing the dialog clears both.
    val selectedReport = remember { mutableStateOf<BodyReport?>(null) }

    // Forwarded to onReportFilePicked so the report analysis can fill it, and read by the review
    // dialog.
    val suggestedTargets = remember { mutableStateOf<SuggestedTargets?>(null) }

    // Opens the web privacy page from the consent card in whatever app handles the link.
    val uriHandler = LocalUriHandler.current
    
    // Passed to onReportFilePicked as its isAnalyzing flag and to the calibration card, so the
    // card can reflect an analysis in progress.
    val isUploadingPhoto = remember { mutableStateOf(false) }

    // 4. Manual Macro Calculator Dialog
    val showManualMacro = remember { mutableStateOf(false) }

    // Initial load
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once per entry into composition. refreshProfile launches its
        // own coroutine on coroutineScope and returns at once, so the effect finishes immediately
        // while loading continues on the screen scope.
        refreshProfile(
            coroutineScope, isLoadingProfile, gson,
            userProfile, whatsappRemindersEnabled, inappWorkoutReminders,
            inappWaterReminders, reminderMorningHour, reminderEveningHour,
            waterReminderIntervalHours, bodyReports, errorMessage
        )
    }

    // GetContent opens the system file picker. The callback receives null when the user backs out,
    // and onReportFilePicked returns early in that case.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        onReportFilePicked(coroutineScope, isUploadingPhoto, syncStatus, errorMessage, context, userProfile, selectedReport, suggestedTargets, showReportDialog, uri)
    }

    // Padding is applied before verticalScroll, so the 16 dp inset stays fixed while the content
    // scrolls inside it.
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
                    // A small indeterminate spinner. No progress value is tracked, only whether
                    // syncStatus is set.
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
                    // Light red text on the translucent red card, matching the Log Out button's
                    // content colour.
                    Text(error, color = Color(0xFFFCA5A5), fontSize = 12.sp)
                }
            }
        }

        // Profile Header Summary
        FitTrackCard {
            // Receives the holder itself rather than its value. The header reads
            // userProfile.value, so it recomposes when refreshProfile replaces the profile.
            ProfileScreenHeaderCard(userProfile)
        }
        Spacer(Modifier.height(14.dp))

        // Active Targets Auto-Calibrated card
        FitTrackCard {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Daily Nutrition Targets", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The comparison with true treats a missing profile or a null flag as unlocked, so
                // "Auto-Calibrated" shows before the profile loads.
                if (userProfile.value?.targetsLocked == true) {
                    Text("Admin Prescribed", color = AccentGold, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                } else {
                    Text("Auto-Calibrated", color = NeonEmerald, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(8.dp))
            // Uses the same targetsLocked test as the badge above, so the badge and the
            // explanation always agree.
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
                    // Until a profile with a calorie target is loaded, the card shows the default
                    // of 2000 kcal. The other macros below use 120, 200, 60 and 30 g and 3000 ml
                    // the same way.
                    Text("${userProfile.value?.dailyCalorieTarget ?: 2000} kcal", color = NeonEmerald, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("PROTEIN", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // toInt() drops the fraction rather than rounding, so a target of 132.7 g
                    // shows as "132 g".
                    Text("${userProfile.value?.proteinTargetG?.toInt() ?: 120} g", color = AccentCyan, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("CARBS", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("${userProfile.value?.carbsTargetG?.toInt() ?: 200} g", color = AccentCyan, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
                Column {
                    Text("FAT", color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("${userProfile.value?.fatTargetG?.toInt() ?: 60} g", color = AccentGold, fontSize = 17.sp, fontWeight = FontWeight.Bold)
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
                    // A missing goal falls back to "fat_loss", which matches the manual
                    // calculator's default.
                    val goal = userProfile.value?.goal ?: "fat_loss"
                    // Turns the stored id into a label, for example "muscle_gain" becomes "MUSCLE
                    // GAIN".
                    Text(goal.replace("_", " ").uppercase(), color = NeonEmerald, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // Measurement Report Upload Card
        FitTrackCard {
            // The card gets the picker launcher to start a file pick, isUploadingPhoto to reflect
            // the analysis, and showManualMacro so it can open the manual calculator dialog.
            BiometricCalibrationCardContent(launcher, isUploadingPhoto, showManualMacro)
        }

        // The whole history card, spacer included, is left out while the list is empty.
        if (bodyReports.value.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            FitTrackCard {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("Measurement Reports History", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Counts every report in the list, even though only the first five rows are
                    // drawn below.
                    Text("${bodyReports.value.size} reports", color = TextMuted, fontSize = 11.sp)
                }
                Spacer(Modifier.height(10.dp))
                // Shows the first five reports in the order the server returned them. No sorting
                // happens here.
                bodyReports.value.take(5).forEach { report ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(8.dp)).background(CardBackgroundElevated).padding(10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text(report.sourceName, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            // Keeps at most the first 16 characters of the timestamp string.
                            // Shorter strings are shown whole.
                            Text(report.measuredAt.take(16), color = TextMuted, fontSize = 11.sp)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            // Each metric column is drawn only when its value is non-null, so a
                            // report may show anywhere from zero to three figures.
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
            // Header row for the consent card: the title on the left and a badge pushed to the
            // right by SpaceBetween.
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
                // weight(1f) gives the text column all the width the switch does not need, so long
                // descriptions wrap instead of pushing the switch off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("WhatsApp Workout Reminders", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Text("Morning workout routine & evening incomplete check. Reply STOP anytime.", color = TextMuted, fontSize = 11.sp)
                }
                // The handler sets the local holder first so the switch flips immediately, then
                // sends the new value with the other five current settings to
                // updateWhatsappReminders in a coroutine.
                Switch(
                    checked = whatsappRemindersEnabled.value,
                    onCheckedChange = {
                        whatsappRemindersEnabled.value = it
                        coroutineScope.launch {
                            updateWhatsappReminders(
                                it, inappWorkoutReminders, inappWaterReminders,
                                reminderMorningHour, reminderEveningHour, waterReminderIntervalHours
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
                // Same pattern as the WhatsApp switch: the local holder changes first, then
                // updateWorkoutReminders receives the new value and the rest of the current
                // settings.
                Switch(
                    checked = inappWorkoutReminders.value,
                    onCheckedChange = {
                        inappWorkoutReminders.value = it
                        coroutineScope.launch {
                            updateWorkoutReminders(
                                it, whatsappRemindersEnabled, inappWaterReminders,
                                reminderMorningHour, reminderEveningHour, waterReminderIntervalHours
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
                // Updates the local holder and then launches updateWaterReminders with the new
                // value and the remaining current settings.
                Switch(
                    checked = inappWaterReminders.value,
                    onCheckedChange = {
                        inappWaterReminders.value = it
                        coroutineScope.launch {
                            updateWaterReminders(
                                it, whatsappRemindersEnabled, inappWorkoutReminders,
                                reminderMorningHour, reminderEveningHour, waterReminderIntervalHours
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
                // The three boxes share the row equally through weight(1f) and only display the
                // hours. Nothing in this row edits them.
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
                        // Subtracts 12 and appends PM, so a stored 18 reads "6:00 PM" and 21 reads
                        // "9:00 PM".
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
                // Both links only raise their flag. The dialogs themselves are composed by
                // LegalDocumentDialogs at the end of the screen.
                Text("Privacy Policy →", modifier = Modifier.clickable { showPrivacyDialog.value = true }, color = NeonEmerald, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Text("Terms of Service →", modifier = Modifier.clickable { showTermsDialog.value = true }, color = AccentCyan, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                // Unlike the two links beside it, this one leaves the app and opens the policy
                // page through the platform URI handler.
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
            // The Log Out button below clears the stored session first and only then calls
            // onLogout, so whatever the caller shows next no longer finds the old session data.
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
            // Fixed text. It is not read from the build configuration.
            Text("FitTrack v1.0.10 (Build 11)", color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            Text("DPDP Act 2023 Compliant • Secure Health Tracking", color = TextMuted.copy(alpha = 0.5f), fontSize = 10.sp)
        }
        Spacer(Modifier.height(24.dp))
    }

    // ── Dialogs ──────────────────────────────────────────────────

    if (showReportDialog.value && selectedReport.value != null) {
        // The !! relies on the null check in the enclosing if. Dismissing clears both the flag and
        // the report. Submitting forwards the edited report, activity and goal to onReportUpdated
        // together with every holder refreshProfile needs.
        ReportReviewDialog(
            selectedReport.value!!,
            suggestedTargets.value,
            userProfile.value?.targetsLocked == true,
            {
                showReportDialog.value = false
                selectedReport.value = null
            },
            { report, activity, goal ->
                onReportUpdated(coroutineScope, showReportDialog, selectedReport, isLoadingProfile, gson, userProfile, whatsappRemindersEnabled, inappWorkoutReminders, inappWaterReminders, reminderMorningHour, reminderEveningHour, waterReminderIntervalHours, bodyReports, errorMessage, report, activity, goal)
            }
        )
    }

    if (showManualMacro.value) {
        // Applying closes the dialog and then runs refreshProfile, so the targets card shows the
        // newly saved values instead of the ones loaded earlier.
        ManualMacroCalculatorDialog(
            profile = userProfile.value,
            onDismiss = { showManualMacro.value = false },
            onApplied = {
                showManualMacro.value = false
                refreshProfile(coroutineScope, isLoadingProfile, gson, userProfile, whatsappRemindersEnabled, inappWorkoutReminders, inappWaterReminders, reminderMorningHour, reminderEveningHour, waterReminderIntervalHours, bodyReports, errorMessage)
            }
        )
    }

    if (showPasswordDialog.value) {
        // The dialog keeps its own field state. Closing it only resets the flag, so reopening
        // starts with empty fields.
        ChangePasswordDialog(onDismiss = { showPasswordDialog.value = false })
    }

    // Composed on every pass. It decides from the two flags whether any legal dialog is visible.
    LegalDocumentDialogs(showPrivacyDialog, showTermsDialog)
}

/**
 * Parameterless overload with its own state holders and different starting values: WhatsApp
 * reminders off, 7 and 21 as reminder hours, and a 3-hour water interval. It runs the same initial
 * refreshProfile, which replaces those values once the profile loads, and registers a file-picker
 * launcher wired to onReportFilePicked with isAnalyzing and statusMessage as the progress holders.
 */
@Composable
fun ProfileScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val gson = remember { Gson() }

    val userProfile = remember { mutableStateOf<UserProfile?>(null) }
    val bodyReports = remember { mutableStateOf<List<BodyReport>>(emptyList()) }
    // Starts false, whereas the main screen starts true. refreshProfile sets it to true before
    // launching anyway.
    val isLoadingProfile = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf<String?>("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    val whatsappRemindersEnabled = remember { mutableStateOf(false) }
    val inappWorkoutReminders = remember { mutableStateOf(true) }
    val inappWaterReminders = remember { mutableStateOf(true) }
    val reminderMorningHour = remember { mutableStateOf(7) }
    val reminderEveningHour = remember { mutableStateOf(21) }
    val waterReminderIntervalHours = remember { mutableStateOf(3) }
    var isSavingWhatsappSettings by remember { mutableStateOf(false) }
    val showGoalDialog = remember { mutableStateOf(false) }
    var showActivityDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    val isAnalyzing = remember { mutableStateOf(false) }
    var showEditDialog by remember { mutableStateOf(false) }

    val selectedReport = remember { mutableStateOf<BodyReport?>(null) }
    val suggestedTargets = remember { mutableStateOf<SuggestedTargets?>(null) }
    val showReportDialog = remember { mutableStateOf(false) }

    // Same single initial load as the main screen. The effect returns as soon as refreshProfile
    // has launched its coroutine on scope.
    LaunchedEffect(Unit) { refreshProfile(
        scope,
        isLoadingProfile,
        gson,
        userProfile,
        whatsappRemindersEnabled,
        inappWorkoutReminders,
        inappWaterReminders,
        reminderMorningHour,
        reminderEveningHour,
        waterReminderIntervalHours,
        bodyReports,
        errorMessage
    ) }

    // A picked file goes through onReportFilePicked, which marks isAnalyzing, sets statusMessage
    // and passes the report and target holders on to parseReportFile.
    val reportFileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onReportFilePicked(
            scope,
            isAnalyzing,
            statusMessage,
            errorMessage,
            context,
            userProfile,
            selectedReport,
            suggestedTargets,
            showReportDialog,
            uri
        )
    }
}

// Loads the profile (syncing the reminder settings from it) and then the body reports.
internal fun refreshProfile(
    scope: CoroutineScope,
    isLoadingProfile: MutableState<Boolean>,
    gson: Gson,
    userProfile: MutableState<UserProfile?>,
    whatsappRemindersEnabled: MutableState<Boolean>,
    inappWorkoutReminders: MutableState<Boolean>,
    inappWaterReminders: MutableState<Boolean>,
    reminderMorningHour: MutableState<Int>,
    reminderEveningHour: MutableState<Int>,
    waterReminderIntervalHours: MutableState<Int>,
    bodyReports: MutableState<List<BodyReport>>,
    errorMessage: MutableState<String?>
) {
    // Set before the coroutine starts, so the caller sees loading immediately. The finally block
    // below clears it however the coroutine ends.
    isLoadingProfile.value = true
    // Launches on the caller's scope and returns at once. Both requests run one after the other
    // inside this coroutine.
    scope.launch {
        try {
            val profileResponse = ApiClient.getApi().getProfile()
            // A non-success profile response is skipped without an error message, and the code
            // still goes on to fetch the reports.
            if (profileResponse.isSuccessful) {
                val body = profileResponse.body()
                // The response body is a map. Only its "profile" entry is used, and a missing
                // entry leaves the previous profile in place.
                val profileMap = body?.get("profile")
                if (profileMap != null) {
                    // Re-serialises the untyped value and parses it as UserProfile, which converts
                    // the map into the typed model with Gson's field mapping.
                    val profileJson = gson.toJson(profileMap)
                    userProfile.value = gson.fromJson(profileJson, UserProfile::class.java)
                    // Copies the saved reminder settings into the screen's toggle holders, so the
                    // switches and the hour boxes show the server's values instead of the local
                    // defaults.
                    userProfile.value?.let { p ->
                        whatsappRemindersEnabled.value = p.whatsappRemindersEnabled
                        inappWorkoutReminders.value = p.inappWorkoutReminders
                        inappWaterReminders.value = p.inappWaterReminders
                        reminderMorningHour.value = p.reminderMorningHour
                        reminderEveningHour.value = p.reminderEveningHour
                        waterReminderIntervalHours.value = p.waterReminderIntervalHours
                    }
                }
            }

            // Runs only after the profile request returns, whether or not it succeeded. If the
            // profile call throws, control jumps to the catch and the reports are not fetched.
            val reportsResponse = ApiClient.getApi().getBodyReports()
            if (reportsResponse.isSuccessful) {
                // A null body or a null list becomes an empty list, which hides the history card.
                val reports = reportsResponse.body()?.reports ?: emptyList()
                bodyReports.value = reports
            }
        } catch (e: Exception) {
            // Catches failures from either request. Values already written by the profile step
            // stay in their holders.
            errorMessage.value = "Could not load profile: ${e.localizedMessage}"
        } finally {
            // Runs on success and on failure alike, so the loading flag never stays set after the
            // coroutine ends.
            isLoadingProfile.value = false
        }
    }
}

/**
 * Entry point for the picker result. It sets the progress state synchronously and then hands the
 * Uri and every holder the review dialog needs to parseReportFile in a coroutine.
 */
private fun onReportFilePicked(
    scope: CoroutineScope,
    isAnalyzing: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    errorMessage: MutableState<String?>,
    context: Context,
    userProfile: MutableState<UserProfile?>,
    selectedReport: MutableState<BodyReport?>,
    suggestedTargets: MutableState<SuggestedTargets?>,
    showReportDialog: MutableState<Boolean>,
    uri: Uri?
) {
    // GetContent delivers null when the user cancels the picker. In that case nothing is marked as
    // analysing and no message changes.
    if (uri == null) return
    isAnalyzing.value = true
    statusMessage.value = "Analyzing measurement report..."
    // Clears any earlier error so a message from a previous attempt is not shown beside the new
    // progress card.
    errorMessage.value = null
    scope.launch {
        // The holders for the report, the suggested targets and the dialog flag are passed on, so
        // this call can open the review dialog with its results.
        parseReportFile(
            context,
            uri,
            errorMessage,
            isAnalyzing,
            statusMessage,
            userProfile,
            selectedReport,
            suggestedTargets,
            showReportDialog
        )
    }
}

/**
 * Returns immediately. The save runs on the given scope, which is also passed down to
 * saveProfileReport.
 */
private fun onReportUpdated(
    scope: CoroutineScope,
    showReportDialog: MutableState<Boolean>,
    selectedReport: MutableState<BodyReport?>,
    isLoadingProfile: MutableState<Boolean>,
    gson: Gson,
    userProfile: MutableState<UserProfile?>,
    whatsappRemindersEnabled: MutableState<Boolean>,
    inappWorkoutReminders: MutableState<Boolean>,
    inappWaterReminders: MutableState<Boolean>,
    reminderMorningHour: MutableState<Int>,
    reminderEveningHour: MutableState<Int>,
    waterReminderIntervalHours: MutableState<Int>,
    bodyReports: MutableState<List<BodyReport>>,
    errorMessage: MutableState<String?>,
    updatedReport: BodyReport,
    selectedActivity: String,
    selectedGoal: String
) {
    // Everything refreshProfile takes is forwarded together with the edited report, activity and
    // goal. The same scope is passed on as well, so any reload started from there stays tied to
    // the screen.
    scope.launch {
        saveProfileReport(
            updatedReport,
            selectedActivity,
            selectedGoal,
            showReportDialog,
            selectedReport,
            scope,
            isLoadingProfile,
            gson,
            userProfile,
            whatsappRemindersEnabled,
            inappWorkoutReminders,
            inappWaterReminders,
            reminderMorningHour,
            reminderEveningHour,
            waterReminderIntervalHours,
            bodyReports,
            errorMessage
        )
    }
}

/**
 * Review dialog for a structured periodic report. It uses the report parameter, falling back to
 * one parsed from settings.lastMonthlyWeeklyReportJson. It offers editable title and summary
 * fields, shows one card per week, and exposes save, regenerate, share-as-text and close actions
 * through the callbacks.
 */
@Composable
private fun ReportReviewDialog(
    settings: AppSettings,
    report: MonthlyWeeklyReport?,
    isGenerating: Boolean,
    error: String?,
    onGenerate: () -> Unit,
    onSave: (MonthlyWeeklyReport) -> Unit,
    onDismiss: () -> Unit
) {
    val gson = remember { Gson() }
    // Keyed on the stored JSON string, so it re-parses only when that string changes. runCatching
    // turns malformed JSON or any parse exception into null.
    val structuredReport = remember(settings.lastMonthlyWeeklyReportJson) {
        runCatching {
            gson.fromJson(
                settings.lastMonthlyWeeklyReportJson,
                MonthlyWeeklyReport::class.java
            )
        }.getOrNull()
    }
    // Initial text prefers the report parameter, then the parsed fallback, then an empty string.
    // Because it is keyed on both, the field resets whenever either report changes.
    val editableTitle = remember(report, structuredReport) {
        mutableStateOf(report?.title ?: structuredReport?.title ?: "")
    }
    val editableSummary = remember(report, structuredReport) {
        mutableStateOf(report?.summary ?: structuredReport?.summary ?: "")
    }
    // Starts off and resets along with the report keys. It drives the switch and its hint text,
    // and each toggle calls onGenerate.
    val includeCommentary = remember(report, structuredReport) {
        mutableStateOf(false)
    }
    // Set after sharing. It only changes the close button's label.
    val copiedReport = remember { mutableStateOf(false) }
    // A copy of whichever report is present, with title and summary taken from the editable
    // holders when this remembered block runs. It is null when neither report exists, which hides
    // the editing section and disables Save and Share.
    val currentReport = remember(report, structuredReport) {
        (report ?: structuredReport)?.let {
            it.copy(
                title = editableTitle.value,
                summary = editableSummary.value
            )
        }
    }
    // The body column is capped at 620 dp and scrolls, so long reports with many weeks stay inside
    // the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Raport STILO - REVIEW") },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 620.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    "Avem mai mult influence asupra obiectivelor antrenamentului - controleaza ce este trimis la AI si salveaza sau trimite raportul cand esti multumit.",
                    fontSize = 12.sp,
                    color = TextSecondary
                )
                // The spinner row is shown only while the caller reports generation in progress.
                // The Regenerate button is disabled for the same period.
                if (isGenerating) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = NeonEmerald
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "Se genereaza raportul...",
                            fontSize = 13.sp,
                            color = TextPrimary
                        )
                    }
                }
                // The caller's error is shown as-is in red above the editable fields.
                error?.let {
                    Text(
                        it,
                        fontSize = 12.sp,
                        color = DangerRed
                    )
                }
                // Everything below needs a report. Without one, the dialog shows only the intro
                // text, the spinner and any error.
                if (currentReport != null) {
                    OutlinedTextField(
                        value = editableTitle.value,
                        onValueChange = {
                            editableTitle.value = it
                        },
                        label = { Text("Titlu raport") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary,
                            focusedBorderColor = NeonEmerald,
                            unfocusedBorderColor = BorderColor,
                            focusedLabelColor = NeonEmerald,
                            unfocusedLabelColor = TextSecondary
                        )
                    )
                    OutlinedTextField(
                        value = editableSummary.value,
                        onValueChange = {
                            editableSummary.value = it
                        },
                        label = { Text("Rezumat") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3,
                        maxLines = 5,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary,
                            focusedBorderColor = NeonEmerald,
                            unfocusedBorderColor = BorderColor,
                            focusedLabelColor = NeonEmerald,
                            unfocusedLabelColor = TextSecondary
                        )
                    )
                    // Adds up the comment ids over all weeks. For example, weeks with 2, 0 and 3
                    // ids give 5, and the commentary switch row appears only when this is above
                    // zero.
                    val linkedCommentCount =
                        currentReport.weeks.sumOf { it.estimated_comment_ids.size }
                    if (linkedCommentCount > 0) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(2.dp)
                            ) {
                                Text(
                                    "Include feedback trainer / commentarii",
                                    fontWeight = FontWeight.SemiBold,
                                    color = TextPrimary
                                )
                                // The hint text describes the opposite action: it explains how to
                                // turn commentary off while the switch is on, and what turning it
                                // on means while it is off.
                                Text(
                                    if (includeCommentary.value) "Dezactiveaza pentru un raport mai simplu si mai sigur pentru analiza." else "Activeaza doar daca vrei feedback suplimentar la raport. Rapoartele de 3 luni pot fi lungi si pot dura mai mult la generare.",
                                    fontSize = 11.sp,
                                    color = TextSecondary
                                )
                            }
                            // Changing the switch stores the new state and immediately asks the
                            // caller to generate again through onGenerate.
                            Switch(
                                checked = includeCommentary.value,
                                onCheckedChange = {
                                    includeCommentary.value = it
                                    onGenerate()
                                }
                            )
                        }
                    }
                    currentReport.period.rangeLabel.let {
                        Text(
                            it,
                            fontSize = 11.sp,
                            color = TextSecondary
                        )
                    }
                    // Week numbers shown to the user start at 1, so index 0 is labelled as week 1.
                    currentReport.weeks.forEachIndexed { idx, week ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = BackgroundDark)
                        ) {
                            Column(
                                modifier = Modifier.padding(10.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Text(
                                    "Saptamana ${idx + 1}: ${week.start} -> ${week.end}",
                                    fontSize = 11.sp,
                                    color = TextSecondary
                                )
                                // Any null metric prints "NA". gym_days is always printed, in
                                // parentheses at the end of the line.
                                Text(
                                    "W ${week.weight_trend ?: "NA"} | BF ${week.body_fat_pct ?: "NA"} | MM ${week.muscle_mass_pct ?: "NA"} | V ${week.visceral ?: "NA"} | Ritm ${week.resting_heart_rate_bpm ?: "NA"} | FC ${week.avg_heart_rate_bpm ?: "NA"} | Efort ${week.session_effort_level ?: "NA"} (${week.gym_days})",
                                    fontSize = 12.sp,
                                    color = TextPrimary
                                )
                                // The per-week comment count line is left out for weeks without
                                // estimated comments.
                                if (week.estimated_comment_ids.isNotEmpty()) {
                                    Text(
                                        "Comentarii estimate de trainer: ${week.estimated_comment_ids.size}",
                                        fontSize = 11.sp,
                                        color = NeonEmerald
                                    )
                                }
                            }
                        }
                    }
                    // The promise section and the plan for the next cycle are printed as plain
                    // text under the weekly cards, in that order.
                    Text(
                        currentReport.promise_section,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = NeonEmerald
                    )
                    Text(
                        currentReport.next_cycle_plan,
                        fontSize = 12.sp,
                        color = TextPrimary
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (currentReport != null) {
                        // Save hands the current copy to onSave and then calls onGenerate. The
                        // button is disabled while currentReport is null.
                        onSave(currentReport)
                    }
                    onGenerate()
                },
                enabled = currentReport != null,
                colors = ButtonDefaults.buttonColors(
                    containerColor = NeonEmerald,
                    contentColor = BackgroundDark
                ),
                shape = RoundedCornerShape(10.dp)
            ) {
                Text(
                    "Salveaza",
                    fontWeight = FontWeight.Bold,
                    color = BackgroundDark
                )
            }
        },
        dismissButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only calls onGenerate. The report itself is replaced when the caller passes a
                // new one in.
                OutlinedButton(
                    onClick = {
                        onGenerate()
                    },
                    enabled = !isGenerating
                ) {
                    Text("Regenereaza")
                }
                OutlinedButton(
                    onClick = {
                        currentReport?.let {
                            // Shares a text file whose name comes from the report and whose
                            // content is built by buildMonthlyWeeklyReportCopyText.
                            // MainActivity.instance serves as the context instead of the
                            // composition's LocalContext.
                            FitTrackWhatsApp.share(
                                context = MainActivity.instance,
                                fileName = FitTrackWhatsApp.buildMonthlyWeeklyReportFileName(it),
                                content = buildMonthlyWeeklyReportCopyText(
                                    it
                                )
                            )
                        }
                        copiedReport.value = true
                    },
                    enabled = currentReport != null
                ) {
                    Text("Partajeaza .txt")
                }
                OutlinedButton(
                    onClick = onDismiss
                ) {
                    // After a share, the close button reads "Gata" instead of "Close". Either way
                    // it just calls onDismiss.
                    Text(if (copiedReport.value) "Gata" else "Close")
                }
            }
        },
        containerColor = CardBackground,
        shape = RoundedCornerShape(16.dp)
    )
}

/**
 * Builds the shareable plain-text form of a report: the title and summary, then one block per week
 * ending in a blank line. After that come the improvement and regression lists when they are
 * non-empty, and finally the promise and next-cycle sections.
 */
private fun buildMonthlyWeeklyReportCopyText(report: MonthlyWeeklyReport): String {
    return buildString {
        appendLine(report.title)
        appendLine()
        appendLine(report.summary)
        appendLine()
        // Uses the same week numbering from 1 as the dialog, so the shared text and the on-screen
        // cards match.
        report.weeks.forEachIndexed { index, week ->
            appendLine("Saptamana ${index + 1}: ${week.start} -> ${week.end}")
            // Shows completed workouts against the weekly target, for example "3 / 4".
            appendLine("Antrenamente ${week.gym_days} / ${week.target_workouts} pe saptamana")
            // Each nullable metric falls back to "NA", matching the compact line shown in the
            // dialog.
            appendLine("Greutate: ${week.weight_trend ?: "NA"}")
            appendLine("Grasime corporala: ${week.body_fat_pct ?: "NA"}")
            appendLine("Procent masa musculara: ${week.muscle_mass_pct ?: "NA"}")
            appendLine("Grasime viscerala: ${week.visceral ?: "NA"}")
            appendLine("Ritm cardiac in repaus: ${week.resting_heart_rate_bpm ?: "NA"}")
            appendLine("Efort: ${week.session_effort_level ?: "NA"}")
            appendLine("Media pe antrenament: ${week.avg_heart_rate_bpm ?: "NA"}")
            // Prints meal_sessions and meal_events side by side on one line.
            appendLine("Mese: ${week.meal_sessions} planuri / ${week.meal_events} masa")
            // The trainer feedback line is added only when the week has at least one estimated
            // comment id.
            if (week.estimated_comment_ids.isNotEmpty()) {
                appendLine("Feedback trainer estimat: ${week.estimated_comment_ids.size}")
            }
            appendLine()
        }
        // Each list section, with its heading and trailing blank line, is left out entirely when
        // the list is empty. Items are printed with a "- " bullet.
        if (report.key_improvements.isNotEmpty()) {
            appendLine("Progres reusit")
            report.key_improvements.forEach { appendLine("- $it") }
            appendLine()
        }
        if (report.key_regressions.isNotEmpty()) {
            appendLine("Noduri logistice")
            report.key_regressions.forEach { appendLine("- $it") }
            appendLine()
        }
        // The last two sections are always written, even when their text is empty, and the final
        // line gets no trailing blank line.
        appendLine("Promisiunea Trainerului 100%")
        appendLine(report.promise_section)
        appendLine()
        appendLine("Takeover al pentru urmatoarul ciclu")
        appendLine(report.next_cycle_plan)
    }
}

/**
 * Thin wrapper that forwards all four arguments unchanged to FitTrackLegalDialog and supplies a
 * default value for the privacy link.
 */
@Composable
fun LegalDocumentDialog(
    title: String,
    content: String,
    privacyUrl: String = "https://fitness-coach.example/legal/privacy-policy.html",
    onDismiss: () -> Unit
) {
    FitTrackLegalDialog(
        title = title,
        content = content,
        privacyUrl = privacyUrl,
        onDismiss = onDismiss
    )
}

/**
 * Self-contained password form. It sends both entered passwords to the API and shows the server's
 * answer inside the dialog. The dialog stays open after success, so the user closes it with the
 * dismiss button.
 */
@Composable
fun ChangePasswordDialog(
    onDismiss: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // One message slot serves both success and failure, and both are shown in the same red colour.
    val message = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Schimba parola") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Rendered above the fields only when a message is set. It is cleared at the start
                // of each attempt.
                message.value?.let { msg ->
                    Text(
                        text = msg,
                        fontSize = 12.sp,
                        color = AccentRed
                    )
                }
                OutlinedTextField(
                    value = oldPassword.value,
                    onValueChange = { oldPassword.value = it },
                    label = { Text("Parola veche") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = NeonEmerald,
                        unfocusedBorderColor = BorderColor
                    )
                )
                OutlinedTextField(
                    value = newPassword.value,
                    onValueChange = { newPassword.value = it },
                    label = { Text("Parola noua") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedBorderColor = NeonEmerald,
                        unfocusedBorderColor = BorderColor
                    )
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isLoading.value && oldPassword.value.isNotBlank() && newPassword.value.isNotBlank(),
                onClick = {
                    isLoading.value = true
                    message.value = null
                    coroutineScope.launch {
                        // The request map uses the keys "old_password" and "new_password" with the
                        // current field values at the moment of the click.
                        try {
                            val response = ApiClient.getApi().changePassword(
                                mapOf("old_password" to oldPassword.value, "new_password" to newPassword.value)
                            )
                            // A change counts as successful only if the HTTP call succeeds and the
                            // body's success flag is true. The server's message is preferred, with
                            // a fixed fallback text.
                            message.value = if (response.isSuccessful && response.body()?.success == true) {
                                response.body()?.message ?: "Parola a fost schimbata."
                            } else {
                                // For any other outcome the message comes from the getErrorMessage
                                // extension on the response, with the given fallback text.
                                response.getErrorMessage("Parola nu a putut fi schimbata.")
                            }
                        } catch (e: Exception) {
                            message.value = e.localizedMessage
                        } finally {
                            // Re-enables the confirm button after success, failure or exception.
                            // Its enabled state also needs both fields to be non-blank.
                            isLoading.value = false
                        }
                    }
                }
            ) {
                // The label switches while the request is running. The button is disabled during
                // that time, so repeated taps cannot send the request twice.
                Text(if (isLoading.value) "Se muta..." else "Salveaza")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Renunta")
            }
        },
        containerColor = CardBackground
    )
}

// Manual macro calculator dialog: gender, age, height, weight, activity and goal inputs
// with a calculate action and an apply button for the calculated targets.
@Composable
fun ManualMacroCalculatorDialog(
    profile: UserProfile?,
    onDismiss: () -> Unit,
    onApplied: () -> Unit
) {
    // All fields use remember without keys, so they are seeded once from the profile passed when
    // the dialog first opens. A later profile does not reset them.
    var gender by remember { mutableStateOf(profile?.gender ?: "male") }
    // Age is always seeded with "28". The profile is not consulted for it.
    var ageStr by remember { mutableStateOf("28") }
    var heightStr by remember { mutableStateOf(profile?.heightCm?.toInt()?.toString() ?: "170") }
    // Weight is seeded from the profile's target weight, not from a measured weight, and "75" is
    // used when there is none.
    var weightStr by remember { mutableStateOf(profile?.targetWeightKg?.toString() ?: "75") }
    var activityLevel by remember { mutableStateOf(profile?.activityLevel ?: "sedentary") }
    var goal by remember { mutableStateOf(profile?.goal ?: "fat_loss") }
    var isCalculating by remember { mutableStateOf(false) }
    var calculatedTargets by remember { mutableStateOf<SuggestedTargets?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Computes the targets locally: an energy estimate from weight, height, age and gender, scaled
    // by activity and goal, split into protein and fat per kilogram with carbs from the remaining
    // calories. It runs inside a launched coroutine and makes no network call.
    fun calculate() {
        scope.launch {
            isCalculating = true
            // Text that does not parse falls back to fixed defaults: an empty field or "1.2.3",
            // which the dot filter allows, gives 75 kg, 170 cm and age 28.
            val w = weightStr.toDoubleOrNull() ?: 75.0
            val h = heightStr.toDoubleOrNull() ?: 170.0
            val a = ageStr.toIntOrNull() ?: 28
            val g = gender.lowercase()
            val act = activityLevel.lowercase()
            // Builds a display label from the goal id. For example, "fat_loss" becomes "Fat loss",
            // with only the first character title-cased.
            val goalLabel = goal.replace("_", " ").replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }

            // Any gender other than "female" takes the second branch. Worked example for 75 kg,
            // 170 cm and age 28: 750 + 1062.5 − 140 + 5 = 1677.5 kcal for the male branch, and
            // 1511.5 for the female one.
            val bmr = if (g == "female") {
                10.0 * w + 6.25 * h - 5.0 * a - 161.0
            } else {
                10.0 * w + 6.25 * h - 5.0 * a + 5.0
            }

            // Unknown activity ids fall back to the sedentary factor 1.2. The four ids match the
            // radio options offered further down.
            val multiplier = when (act) {
                "sedentary" -> 1.2
                "light" -> 1.375
                "moderate" -> 1.55
                "active" -> 1.725
                else -> 1.2
            }

            // Continuing the example with "moderate": 1677.5 × 1.55 = 2600.125 kcal.
            val tdee = bmr * multiplier
            // Goals outside the three known ids leave the calories unchanged. Fat loss takes 80 %
            // of the daily expenditure and muscle gain adds 15 %.
            val adj = when (goal.lowercase()) {
                "fat_loss" -> 0.8
                "muscle_gain" -> 1.15
                "recomposition" -> 1.0
                else -> 1.0
            }
            val rawCals = tdee * adj
            // For fat loss in the example, 2600.125 × 0.8 = 2080.1, which rounds to 2080 kcal.
            val targetCal = rawCals.roundToInt()

            // Protein is 2 g per kg, so 75 kg gives 150 g.
            val targetProtein = round(w * 2.0).toInt()
            // Fat is 0.8 g per kg with a floor of 30 g. For 75 kg that is 60 g, while 30 kg would
            // give 24 g and be raised to 30.
            val targetFat = round(w * 0.8).toInt().coerceAtLeast(30)

            // Subtracts 4 kcal per gram of protein and 9 per gram of fat. In the example, 2080 −
            // 600 − 540 = 940 kcal is left for carbs.
            var remainingCals = targetCal - (targetProtein * 4) - (targetFat * 9)
            // A floor of 50 kcal keeps the carb target positive when protein and fat already use
            // up the calories. 50 kcal gives 12.5 g, which rounds to 13 g.
            if (remainingCals < 50) {
                remainingCals = 50
            }
            // 940 / 4 = 235 g of carbs in the example. The max with zero never triggers because of
            // the 50 kcal floor above.
            val targetCarbs = max(0.0, remainingCals / 4.0).roundToInt()

            // The goal field carries the label plus rounded BMR and TDEE figures, for example "Fat
            // loss (BMR: 1678 + TEE: 2600)". The result card shows this text.
            calculatedTargets = SuggestedTargets(
                dailyCalorieTarget = targetCal,
                proteinTargetG = targetProtein.toFloat(),
                carbsTargetG = targetCarbs.toFloat(),
                fatTargetG = targetFat.toFloat(),
                goal = "$goalLabel (BMR: ${bmr.roundToInt()} + TEE: ${tdee.roundToInt()})",
                tdeeKcal = tdee.roundToInt()
            )
            errorMessage = null
            isCalculating = false
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Macro Calculator") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Shows a failure from the Apply step. Calculate clears it after every successful
                // local calculation.
                errorMessage?.let { msg ->
                    Text(msg, color = accentRed, fontSize = 12.sp)
                }

                // Gender chips
                Text("Gender:", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The comparison ignores case, so a profile value such as "Male" still selects
                    // a chip. Tapping a chip stores the lowercase id.
                    listOf("male" to "Male", "female" to "Female").forEach { (g, lab) ->
                        FilterChip(
                            selected = gender.equals(g, ignoreCase = true),
                            onClick = { gender = g },
                            label = { Text(lab) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = neonEmerald,
                                selectedLabelColor = darkBackground
                            )
                        )
                    }
                }

                // Age, Height & Weight in one row
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Keeps only digits, so a typed "-" or "." is dropped and the age always
                    // parses unless the field is empty.
                    OutlinedTextField(
                        value = ageStr,
                        onValueChange = { v -> ageStr = v.filter { it.isDigit() } },
                        label = { Text("Age") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                    // Digits and dots are kept, so more than one dot can be entered. Such text
                    // fails to parse and calculate() then uses its default.
                    OutlinedTextField(
                        value = heightStr,
                        onValueChange = { v -> heightStr = v.filter { it.isDigit() || it == '.' } },
                        label = { Text("Height (cm)") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                    OutlinedTextField(
                        value = weightStr,
                        onValueChange = { v -> weightStr = v.filter { it.isDigit() || it == '.' } },
                        label = { Text("Weight (kg)") },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = textPrimary,
                            unfocusedTextColor = textPrimary,
                            focusedBorderColor = neonEmerald,
                            unfocusedBorderColor = borderColor
                        )
                    )
                }

                // Activity Level
                Text("Activity Level (Working Style):", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // These ids are the keys of the activity multiplier table in calculate(). The
                    // row and the radio button both set the same value.
                    listOf(
                        "sedentary" to "Desk Job / Sedentary (little to no exercise)",
                        "light" to "Light Activity (walking, 1-3 days gym)",
                        "moderate" to "Moderately Active (gym 3-5 days/week)",
                        "active" to "Very Active (intense training 6-7 days)"
                    ).forEach { (id, label) ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { activityLevel = id }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = activityLevel == id,
                                onClick = { activityLevel = id },
                                colors = RadioButtonDefaults.colors(selectedColor = neonEmerald)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                label,
                                color = if (activityLevel == id) textPrimary else textMuted,
                                fontSize = 12.sp
                            )
                        }
                    }
                }

                // Goal
                Text("Primary Goal:", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The three ids match the goal adjustment table in calculate(). A profile goal
                    // outside this list leaves every chip unselected.
                    listOf(
                        "fat_loss" to "Fat Loss",
                        "muscle_gain" to "Muscle Gain",
                        "recomposition" to "Body Recomp"
                    ).forEach { (id, label) ->
                        FilterChip(
                            selected = goal == id,
                            onClick = { goal = id },
                            label = { Text(label) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = accentCyan,
                                selectedLabelColor = darkBackground
                            )
                        )
                    }
                }

                // Calculate button
                Button(
                    onClick = { calculate() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = cardBackgroundElevated,
                        contentColor = neonEmerald
                    )
                ) {
                    // Each tap recalculates from the current field values and replaces the earlier
                    // result card.
                    Text(if (isCalculating) "Calculating..." else "Calculate")
                }

                // Result card, shown once targets have been calculated
                calculatedTargets?.let { gen ->
                    Card(
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(containerColor = neonEmerald.copy(alpha = 0.15f))
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text("💡 Wellness Tip:", color = neonEmerald, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            // goal holds the label with the BMR and TDEE suffix, so it appears
                            // inside this sentence.
                            Text("${gen.dailyCalorieTarget} kcal/day is a well-balanced daily target for your goal of ${gen.goal}.", color = textPrimary, fontSize = 11.sp)
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Maintaining around 2.0 g of protein per kg of body-weight helps support lean muscle mass and keeps you feeling full on daily deficit targets!", color = textMuted, fontSize = 11.sp, lineHeight = 16.sp)
                        }
                    }
                }
            }
        },
        confirmButton = {
            val gen = calculatedTargets
            TextButton(
                onClick = {
                    if (gen != null) {
                        // Apply reads weight and height from the fields again at click time, so
                        // edits made after Calculate are what gets saved. Age is not part of the
                        // save call.
                        val w = weightStr.toDoubleOrNull() ?: 75.0
                        val h = heightStr.toDoubleOrNull() ?: 170.0

                        scope.launch {
                            try {
                                // Sends lowercased gender with the raw activity and goal ids.
                                // onApplied runs only if this call returns without throwing, and a
                                // thrown exception leaves the dialog open with the exception's
                                // message in the error line.
                                UserProfileRepository.calculateAndSaveTargets(
                                    gender = gender.lowercase(),
                                    heightCm = h,
                                    targetWeightKg = w,
                                    activityLevel = activityLevel,
                                    goal = goal
                                )
                                onApplied()
                            } catch (e: Exception) {
                                errorMessage = e.message
                            }
                        }
                    }
                },
                enabled = gen != null
            ) {
                Text("Apply")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        containerColor = cardBackground
    )
}

// Requests manual targets for the entered values; unparsable numbers fall back to defaults.
private fun calculateManualTargets(
    scope: CoroutineScope,
    weight: MutableState<String>,
    height: MutableState<String>,
    age: MutableState<String>,
    isCalculating: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    gender: MutableState<String>,
    activityLevel: MutableState<String>,
    goal: MutableState<String>,
    calculatedTargets: MutableState<SuggestedTargets?>,
) {
    // The numbers are parsed before the coroutine starts, so the values current at call time are
    // sent. An unparsable weight defaults to 70, height to 170 and age to 28.
    val w = weight.value.toFloatOrNull() ?: 70f
    val h = height.value.toFloatOrNull() ?: 170f
    val a = age.value.toIntOrNull() ?: 28
    scope.launch {
        // The flags are set inside the coroutine, so they change only once it starts running on
        // the scope.
        isCalculating.value = true
        errorMessage.value = null
        try {
            // The field values are sent to the server under snake_case keys, including the parsed
            // numbers as Float and Int.
            val response = ApiClient.getApi().calculateManualTargets(
                mapOf(
                    "gender" to gender.value,
                    "weight_kg" to w,
                    "height_cm" to h,
                    "age" to a,
                    "activity_level" to activityLevel.value,
                    "goal" to goal.value,
                )
            )
            // A result counts only when the HTTP call succeeds and the body's success flag is
            // true. The returned targets then replace any earlier ones.
            if (response.isSuccessful && response.body()?.success == true) {
                calculatedTargets.value = response.body()?.targets
            } else {
                // On failure the previous calculatedTargets value is kept, and only the error
                // message changes.
                errorMessage.value = response.getErrorMessage("Calculation failed")
            }
        } catch (e: Exception) {
            errorMessage.value = e.localizedMessage
        } finally {
            // Clears the busy flag after success, failure or exception alike.
            isCalculating.value = false
        }
    }
}

// Header of the profile card: who is signed in (name, email and role from the session) and the
// body details the loaded profile holds.
@Composable
internal fun ProfileScreenHeaderCard(userProfile: MutableState<UserProfile?>) {
    // Name, email and role come from SessionManager rather than from the loaded profile, so this
    // part shows as soon as the screen opens.
    val name = SessionManager.getUserName()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(48.dp).clip(CircleShape).background(NeonEmerald.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // The avatar shows the first character of the name in upper case. For example, a name
            // starting with "m" shows "M".
            Text(name.take(1).uppercase(), color = NeonEmerald, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(name, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(SessionManager.getUserEmail(), color = TextMuted, fontSize = 12.sp)
        }
        // The role string is uppercased for the badge, so a stored "member" shows as "MEMBER".
        FitTrackBadge(SessionManager.getUserRole().uppercase())
    }
    // The body details row appears only after refreshProfile has stored a profile, and it is drawn
    // below a divider.
    userProfile.value?.let { p ->
        Spacer(Modifier.height(12.dp))
        Divider(color = BorderColor)
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Each missing field shows "-". Height drops its fraction, so 172.6 shows as "172 cm",
            // and target weight is printed as stored followed by "kg".
            listOf(
                "GENDER" to (p.gender?.uppercase() ?: "-"),
                "HEIGHT" to (p.heightCm?.let { "${it.toInt()} cm" } ?: "-"),
                "TARGET WEIGHT" to (p.targetWeightKg?.let { "$it kg" } ?: "-"),
                "ACTIVITY" to (p.activityLevel?.uppercase() ?: "-")
            ).forEach { (label, value) ->
                Column {
                    Text(label, color = TextMuted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text(value, color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
