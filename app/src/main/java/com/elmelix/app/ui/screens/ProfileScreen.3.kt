package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.ui.components.FitTrackLegalDialog
import com.elmelix.app.ui.theme.AccentRed
import com.elmelix.app.ui.theme.BackgroundDark
import com.elmelix.app.ui.theme.BorderColor
import com.elmelix.app.ui.theme.CardBackground
import com.elmelix.app.ui.theme.DangerRed
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextPrimary
import com.elmelix.app.ui.theme.TextSecondary
import com.google.gson.Gson
import kotlinx.coroutines.launch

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
    // Remembered so the same Gson instance is reused across recompositions and not rebuilt on each
    // one.
    val gson = remember { Gson() }
    // Parsed again only when the stored JSON string changes. runCatching turns a malformed string
    // into null, so the dialog shows no report instead of throwing during composition.
    val structuredReport = remember(settings.lastMonthlyWeeklyReportJson) {
        runCatching {
            gson.fromJson(
                settings.lastMonthlyWeeklyReportJson,
                MonthlyWeeklyReport::class.java
            )
        }.getOrNull()
    }
    // A fresh report takes priority over the stored one, and the field falls back to an empty
    // string when neither exists. Because it is keyed on both reports, a new report replaces
    // whatever the user typed.
    val editableTitle = remember(report, structuredReport) {
        mutableStateOf(report?.title ?: structuredReport?.title ?: "")
    }
    val editableSummary = remember(report, structuredReport) {
        mutableStateOf(report?.summary ?: structuredReport?.summary ?: "")
    }
    // The switch returns to off whenever either report changes, so each new report starts without
    // trainer commentary.
    val includeCommmentarii = remember(report, structuredReport) {
        mutableStateOf(false)
    }
    // It has no keys, so it survives report changes for as long as the dialog stays composed. Its
    // only effect is the close button label.
    val copiedReport = remember { mutableStateOf(false) }
    // Null when there is neither a fresh report nor a parsable stored one. It is rebuilt only when
    // report or structuredReport changes, and takes the title and summary values held at that
    // moment.
    val currentReport = remember(report, structuredReport) {
        (report ?: structuredReport)?.let {
            it.copy(
                title = editableTitle.value,
                summary = editableSummary.value
            )
        }
    }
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
                // The progress row is drawn above any existing report, not in place of it, so the
                // previous content stays visible while generating.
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
                error?.let {
                    Text(
                        it,
                        fontSize = 12.sp,
                        color = DangerRed
                    )
                }
                // The editable fields, the week cards and the closing sections render only when a
                // report exists. The Save and share buttons check the same condition.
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
                    // This is the total across all weeks. For example, weeks with 2, 0 and 3
                    // estimated ids give 5. The commentary toggle appears only when this total is
                    // above zero.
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
                                Text(
                                    if (includeCommmentarii.value) "Dezactiveaza pentru un raport mai simplu si mai sigur pentru analiza." else "Activeaza doar daca vrei feedback suplimentar la raport. Rapoartele de 3 luni pot fi lungi si pot dura mai mult la generare.",
                                    fontSize = 11.sp,
                                    color = TextSecondary
                                )
                            }
                            // Every flip of the switch calls onGenerate straight away. The flag is
                            // not passed in that call, so whatever produces the report has to read
                            // it some other way.
                            Switch(
                                checked = includeCommmentarii.value,
                                onCheckedChange = {
                                    includeCommmentarii.value = it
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
                    currentReport.weeks.forEachIndexed { idx, week ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = BackgroundDark)
                        ) {
                            Column(
                                modifier = Modifier.padding(10.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // idx is zero-based, so the first week is labelled 1.
                                Text(
                                    "Saptamana ${idx + 1}: ${week.start} -> ${week.end}",
                                    fontSize = 11.sp,
                                    color = TextSecondary
                                )
                                // Missing metrics print as "NA" so that every week line keeps the
                                // same layout. gym_days goes in parentheses after the effort
                                // value.
                                Text(
                                    "W ${week.weight_trend ?: "NA"} | BF ${week.body_fat_pct ?: "NA"} | MM ${week.muscle_mass_pct ?: "NA"} | V ${week.visceral ?: "NA"} | Ritm ${week.resting_heart_rate_bpm ?: "NA"} | FC ${week.avg_heart_rate_bpm ?: "NA"} | Efort ${week.session_effort_level ?: "NA"} (${week.gym_days})",
                                    fontSize = 12.sp,
                                    color = TextPrimary
                                )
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
                        // onSave receives the report before onGenerate runs, so the saved copy is
                        // the one on screen when the button was pressed. The button is disabled
                        // when currentReport is null, so in practice both calls happen together.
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
                // Disabled while isGenerating is true. The Save button and the commentary switch
                // are not gated by this flag.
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
                            // Nothing is shared when there is no report. copiedReport is set after
                            // the share call and changes the close label to "Gata".
                            FitTrackWhatsApp.share(
                                context = MainActivity.INSTANCE.instance,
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
                    Text(if (copiedReport.value) "Gata" else "Close")
                }
            }
        },
        containerColor = CardBackground,
        shape = RoundedCornerShape(16.dp)
    )
}

/**
 * This builds the plain-text export used for sharing. Sections appear in a fixed order, separated
 * by blank lines. The improvements and regressions sections are left out entirely when their lists
 * are empty. Null week values are written as "NA".
 */
private fun buildMonthlyWeeklyReportCopyText(report: MonthlyWeeklyReport): String {
    return buildString {
        appendLine(report.title)
        appendLine()
        appendLine(report.summary)
        appendLine()
        report.weeks.forEachIndexed { index, week ->
            appendLine("Saptamana ${index + 1}: ${week.start} -> ${week.end}")
            appendLine("Antrenamente ${week.gym_days} / ${week.target_workouts} pe saptamana")
            appendLine("Greutate: ${week.weight_trend ?: "NA"}")
            appendLine("Grasime corporala: ${week.body_fat_pct ?: "NA"}")
            appendLine("Procent masa musculara: ${week.muscle_mass_pct ?: "NA"}")
            appendLine("Grasime viscerala: ${week.visceral ?: "NA"}")
            appendLine("Ritm cardiac in repaus: ${week.resting_heart_rate_bpm ?: "NA"}")
            appendLine("Efort: ${week.session_effort_level ?: "NA"}")
            appendLine("Media pe antrenament: ${week.avg_heart_rate_bpm ?: "NA"}")
            // meal_sessions is the count of plans and meal_events is the count of meals. The two
            // are reported separately and are not summed.
            appendLine("Mese: ${week.meal_sessions} planuri / ${week.meal_events} masa")
            if (week.estimated_comment_ids.isNotEmpty()) {
                appendLine("Feedback trainer estimat: ${week.estimated_comment_ids.size}")
            }
            appendLine()
        }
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
        appendLine("Promisiunea Trainerului 100%")
        appendLine(report.promise_section)
        appendLine()
        appendLine("Takeover al pentru urmatoarul ciclu")
        appendLine(report.next_cycle_plan)
    }
}

/**
 * This forwards every argument unchanged to FitTrackLegalDialog. Callers that omit privacyUrl get
 * the default.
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

@Composable
fun ChangePasswordDialog(
    onDismiss: () -> Unit
) {
    // The scope is tied to this dialog's place in composition, so coroutines started from it are
    // cancelled when the dialog leaves.
    val coroutineScope = rememberCoroutineScope()
    val oldPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    // Confirm stays disabled while this is true. It also requires both password fields to be
    // non-blank, and whitespace-only input counts as blank.
    val isLoading = remember { mutableStateOf(false) }
    // Cleared at the start of each submit, so an earlier message never stays on screen alongside a
    // new attempt.
    val message = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Schimba parola") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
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
                        isLoading.value = false
                    }
                }
            ) {
                // The label follows isLoading, which is set just before the coroutine is launched.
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
