/*
 * Shows a dialog for reviewing a body report and recomputes daily calorie and macro targets on
 * every recomposition from the report, the chosen activity level and the chosen goal. The two
 * choices live in remembered state seeded from the suggested targets. Tapping a chip changes that
 * state, which recomposes the dialog and reruns the arithmetic. Saving hands the caller the report
 * and the two choice keys, not the computed numbers, and sets a remembered flag that puts the save
 * button into its loading state.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.models.BodyReport
import com.elmelix.app.data.models.SuggestedTargets
import com.elmelix.app.ui.components.FitTrackButton
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.cardBackgroundElevated
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import com.elmelix.app.ui.theme.textSecondary

// Review dialog for body report targets: derives calorie and macro targets from the report and the
// chosen activity level and goal, and lays out the dialog with its selectable chips and its save and
// close buttons.
@Composable
fun ReportReviewDialog(
    report: BodyReport,
    targets: SuggestedTargets?,
    isLocked: Boolean,
    onDismiss: () -> Unit,
    onSave: (BodyReport, String, String) -> Unit
) {
    // Seeded only on first composition because remember has no key, so a later change to targets
    // does not reset the chip the user picked. Null targets start at "sedentary".
    var activityLevel by remember { mutableStateOf(targets?.activityLevel ?: "sedentary") }
    // Seeded the same way as activityLevel; null targets start at "fat_loss".
    var goal by remember { mutableStateOf(targets?.goal ?: "fat_loss") }
    // Drives the save button's loading state and is set only by the save click.
    var isSaving by remember { mutableStateOf(false) }

    // Compute targets dynamically
    val bmr = report.bmrKcal ?: 1500
    // A missing weight counts as 70 kg, and a missing BMR on the line above counts as 1500 kcal.
    val weightKg = report.weightKg ?: 70f
    // Without a measured lean mass, 75% of weight is used: 80 kg gives 60 kg, and with no weight
    // at all 70 × 0.75 gives 52.5 kg.
    val leanMassKg = report.leanBodyMassKg ?: weightKg * 0.75f

    // The chips offer only the four listed keys, so the 1.9 branch is reached only when targets
    // seeds some other value.
    val activityMultiplier = when (activityLevel) {
        "sedentary" -> 1.2f
        "light" -> 1.375f
        "moderate" -> 1.55f
        "active" -> 1.725f
        else -> 1.9f
    }

    // Any key other than the three listed leaves maintenance calories unchanged (1.0); the chips
    // can't produce such a key, only a seeded value can.
    val goalMultiplier = when (goal) {
        "fat_loss" -> 0.82f
        "recomposition" -> 0.95f
        "muscle_gain" -> 1.1f
        else -> 1.0f
    }

    // Example: BMR 1500, sedentary (1.2) and fat_loss (0.82) give 1476.0 kcal.
    val rawCals = bmr * activityMultiplier * goalMultiplier
    // Divides by ten, truncates and multiplies back, so the result is rounded down to a multiple
    // of 10: 1476.0 becomes 147 and then 1470.
    val calories = (rawCals / 10).toInt() * 10
    // Grams of protein per kg of lean mass are 2.2 for fat_loss or recomposition and 2.0
    // otherwise, then truncated: 52.5 × 2.2 = 115.5 gives 115 g.
    val protein = (leanMassKg * (if (goal == "recomposition" || goal == "fat_loss") 2.2f else 2.0f)).toInt()
    // A quarter of the calories go to fat at 9 kcal per gram, truncated: 1470 × 0.25 = 367.5, and
    // 367.5 / 9 gives 40 g.
    val fat = ((calories * 0.25f) / 9).toInt()
    // The calories left after protein (4 kcal/g) and fat (9 kcal/g) go to carbs at 4 kcal/g with
    // integer division: 1470 − 460 − 360 = 650 gives 162 g. The floor of 50 g means that when
    // protein is high the four targets can add up to more than the calorie figure.
    val carbs = ((calories - (protein * 4) - (fat * 9)) / 4).coerceAtLeast(50)

    // Tapping outside the dialog or pressing back calls onDismiss, the same as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "Extracted Biometrics Draft",
                color = neonEmerald,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                // Biometric Stats display card
                Card(
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundElevated)
                ) {
                    // Each row appears only when its report field is present.
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The lean mass row depends on weightKg, so it is hidden when weight is
                        // missing even if a lean mass was reported. String.format uses the default
                        // locale, so the decimal separator can differ by device.
                        report.weightKg?.let { w ->
                            TargetRow("Body Weight", "${String.format("%.1f", w)} kg")
                            // When lean mass is missing, this row shows the 75% estimate that
                            // protein is computed from, unformatted.
                            TargetRow("Lean Body Mass", "$leanMassKg kg")
                        }
                        report.bmi?.let { b ->
                            TargetRow("BMI Score", String.format("%.1f", b))
                        }
                        report.bmrKcal?.let { k ->
                            TargetRow("BMR Base", "$k kcal")
                        }
                        report.fatMassKg?.let { f ->
                            TargetRow("Body Fat Mass", "${String.format("%.1f", f)} kg")
                        }
                    }
                }

                // Selector: Activity Levels
                Text("Working Style / Activity Level:", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip writes its key into activityLevel, which reruns the target
                    // arithmetic above on the next recomposition.
                    listOf(
                        "sedentary" to "Desk Job",
                        "light" to "Light (1-3d)",
                        "moderate" to "Moderate (3-5d)",
                        "active" to "Active"
                    ).forEach { (type, label) ->
                        FilterChip(
                            selected = activityLevel == type,
                            onClick = { activityLevel = type },
                            label = { Text(label, fontSize = 10.sp) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = neonEmerald,
                                selectedLabelColor = darkBackground
                            )
                        )
                    }
                }

                // Selector: Goals
                Text("Primary Goal:", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each chip writes its key into goal, which changes both the calorie
                    // multiplier and the protein factor.
                    listOf(
                        "fat_loss" to "Fat Loss",
                        "muscle_gain" to "Muscle Gain",
                        "recomposition" to "Body Recomp"
                    ).forEach { (type, label) ->
                        FilterChip(
                            selected = goal == type,
                            onClick = { goal = type },
                            label = { Text(label, fontSize = 10.sp) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = accentCyan,
                                selectedLabelColor = darkBackground
                            )
                        )
                    }
                }

                // Calculated macro targets
                Card(
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(containerColor = neonEmerald.copy(alpha = 0.12f))
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // isLocked changes only the wording here and on the save button; the
                        // numbers and the onSave call are the same either way.
                        Text(
                            if (isLocked) "Projected Target Calculations:" else "Calculated Target Logs:",
                            color = neonEmerald,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // These values are computed on every recomposition and are not part of
                        // what onSave receives.
                        TargetRow("Target Calories", "$calories kcal")
                        TargetRow("Protein Target", "${protein}g")
                        TargetRow("Carbs Target", "${carbs}g")
                        TargetRow("Fat Target", "${fat}g")
                    }
                }
            }
        },
        confirmButton = {
            FitTrackButton(
                text = if (isLocked) "Save Report (Keep Locked)" else "Assign & Save Targets",
                onClick = {
                    isSaving = true
                    onSave(report, activityLevel, goal)
                },
                isLoading = isSaving
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel does not touch isSaving; it only calls onDismiss.
                Text("Cancel", color = textSecondary, fontSize = 11.sp)
            }
        },
        containerColor = cardBackground
    )
}

// One label / value line of the review dialog's cards: the label on the left, the value on the
// right.
@Composable
fun TargetRow(label: String, value: String) {
    // SpaceBetween pushes the label and the value to opposite edges of the card's width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = textMuted, fontSize = 12.sp)
        // The value is bold in the primary color so it stands out against the muted label.
        Text(value, color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
