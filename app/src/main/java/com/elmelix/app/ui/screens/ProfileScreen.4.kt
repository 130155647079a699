package com.elmelix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.models.SuggestedTargets
import com.elmelix.app.data.models.UserProfile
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
import kotlinx.coroutines.launch

// Manual macro calculator dialog: gender, age, height, weight, activity and goal inputs
// with a calculate action and an apply button for the calculated targets.
@Composable
fun ManualMacroCalculatorDialog(
    profile: UserProfile?,
    onDismiss: () -> Unit,
    onApplied: () -> Unit
) {
    var gender by remember { mutableStateOf(profile?.gender ?: "male") }
    // Age is never read from the profile. It always starts at 28.
    var ageStr by remember { mutableStateOf("28") }
    // The profile height is truncated to whole centimetres, so 172.9 starts as "172".
    var heightStr by remember { mutableStateOf(profile?.heightCm?.toInt()?.toString() ?: "170") }
    // The weight field starts from the profile's target weight, not a current weight, so the
    // default result is based on the target.
    var weightStr by remember { mutableStateOf(profile?.targetWeightKg?.toString() ?: "75") }
    var activityLevel by remember { mutableStateOf(profile?.activityLevel ?: "sedentary") }
    var goal by remember { mutableStateOf(profile?.goal ?: "fat_loss") }
    var isCalculating by remember { mutableStateOf(false) }
    var calculatedTargets by remember { mutableStateOf<SuggestedTargets?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    fun calculate() {
        scope.launch {
            isCalculating = true
            // Empty or unparseable fields fall back to fixed defaults. The fields accept more than
            // one '.', so an input like "1.2.3" also ends up as 75.0 or 170.0 here.
            val w = weightStr.toDoubleOrNull() ?: 75.0
            val h = heightStr.toDoubleOrNull() ?: 170.0
            val a = ageStr.toIntOrNull() ?: 28
            val g = gender.lowercase()
            val act = activityLevel.lowercase()
            // Only the first character is title-cased, so "fat_loss" becomes "Fat loss" and
            // "muscle_gain" becomes "Muscle gain".
            val goalLabel = goal.replace("_", " ").replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }

            // This is the Mifflin-St Jeor equation. Any gender value other than "female" takes the
            // male constant. Example: a male at 75 kg, 170 cm and age 28 gives 750 + 1062.5 - 140
            // + 5 = 1677.5 kcal.
            val bmr = if (g == "female") {
                10.0 * w + 6.25 * h - 5.0 * a - 161.0
            } else {
                10.0 * w + 6.25 * h - 5.0 * a + 5.0
            }

            // An activity level outside the four radio ids falls back to the sedentary factor.
            // This includes a profile value that selects no radio button.
            val multiplier = when (act) {
                "sedentary" -> 1.2
                "light" -> 1.375
                "moderate" -> 1.55
                "active" -> 1.725
                else -> 1.2
            }

            // Example: 1677.5 × 1.2 gives a TDEE of 2013. Fat loss then takes 0.8 of that, so the
            // target is 1610 kcal.
            val tdee = bmr * multiplier
            // An unknown goal keeps maintenance calories, the same as recomposition.
            val adj = when (goal.lowercase()) {
                "fat_loss" -> 0.8
                "muscle_gain" -> 1.15
                "recomposition" -> 1.0
                else -> 1.0
            }
            val rawCals = tdee * adj
            val targetCal = rawCals.roundToInt()

            // Protein is 2.0 g/kg and fat is 0.8 g/kg, both based on the weight field. Fat never
            // goes below 30 g, which matters for weights under about 37.5 kg. At 75 kg this gives
            // 150 g protein and 60 g fat.
            val targetProtein = round(w * 2.0).toInt()
            val targetFat = round(w * 0.8).toInt().coerceAtLeast(30)

            // The carb budget is what is left after protein at 4 kcal/g and fat at 9 kcal/g. It is
            // floored at 50 kcal, so carbs are at least 13 g, and the three macros can then add up
            // to more than targetCal. Example: 1610 - 600 - 540 = 470, so carbs are 117.5 g, which
            // rounds to 118.
            var remainingCals = targetCal - (targetProtein * 4) - (targetFat * 9)
            if (remainingCals < 50) {
                remainingCals = 50
            }
            val targetCarbs = max(0.0, remainingCals / 4.0).roundToInt()

            calculatedTargets = SuggestedTargets(
                calorie = targetCal,
                protein = targetProtein,
                carb = targetCarbs,
                fat = targetFat,
                goalLabel = "$goalLabel (BMR: ${bmr.roundToInt()} + TEE: ${tdee.roundToInt()})",
                tdee = tdee.roundToInt()
            )
            // A successful calculation clears any error left from an earlier failed Apply.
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
                errorMessage?.let { msg ->
                    Text(msg, color = accentRed, fontSize = 12.sp)
                }

                // Gender chips
                Text("Gender:", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // The match ignores case, so a capitalised profile gender still shows as
                    // selected. calculate() lowercases it before comparing.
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
                            // The row's clickable and the radio button both set the same id, so
                            // tapping either one selects the level.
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
                            // goalLabel already carries the BMR and TDEE suffix, so it appears
                            // inside this sentence.
                            Text("${gen.calorie} kcal/day is a well-balanced daily target for your goal of ${gen.goalLabel}.", color = textPrimary, fontSize = 11.sp)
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
                        // Apply parses the fields again when clicked, so edits made after
                        // Calculate are sent. Only these inputs are passed on, not the shown
                        // calculatedTargets or the age.
                        val w = weightStr.toDoubleOrNull() ?: 75.0
                        val h = heightStr.toDoubleOrNull() ?: 170.0

                        scope.launch {
                            try {
                                UserProfileRepository.calculateAndSaveTargets(
                                    gender = gender.lowercase(),
                                    heightCm = h,
                                    targetWeightKg = w,
                                    activityLevel = activityLevel,
                                    goal = goal
                                )
                                // The dialog reports success only after the save returns without
                                // throwing.
                                onApplied()
                            } catch (e: Exception) {
                                // A null exception message sets errorMessage to null, which hides
                                // the error line.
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
