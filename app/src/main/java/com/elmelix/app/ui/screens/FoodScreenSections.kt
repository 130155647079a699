/*
 * Composable pieces of the food-logging screen. Each one takes only parameters and callbacks, so
 * all state and network work stays with the caller. MacroSummaryCard compares the day's totals
 * with the targets, using one progress bar per macro. AiEstimateSection shows a query field and
 * the returned meal estimate, and its slot buttons hand a slot name back through onQuickLog.
 * MealSectionHeader, EmptyMealItem and FoodLogRow build each meal slot: a header, then either the
 * placeholder or one row per entry, and each row's delete button calls back to the caller. Numbers
 * are rounded with roundToInt only where they are printed, so the Float values passed in are used
 * unchanged everywhere else.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.models.AiFoodCalculationResponse
import com.elmelix.app.data.models.DailyFoodLogResponse
import com.elmelix.app.data.models.FoodLogEntry
import com.elmelix.app.data.models.MacroTargets
import com.elmelix.app.data.models.MacroTotals
import com.elmelix.app.ui.components.FitTrackCard
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.accentGold
import com.elmelix.app.ui.theme.accentRed
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.cardBackgroundElevated
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.inputBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import kotlin.math.roundToInt

/** The day's calories and macros against the targets. */
@Composable
internal fun MacroSummaryCard(totals: MacroTotals, targets: MacroTargets) {
    FitTrackCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Calories", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The total calories are a Float rounded for display, while calorieTarget is
                // printed as given. For example, 1834.6 eaten against a 2200 target reads "1835 /
                // 2200 kcal".
                Text("${totals.calories.roundToInt()} / ${targets.calorieTarget} kcal", color = neonEmerald, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            // Each macro bar gets its own accent colour. Fiber uses the muted text colour.
            MacroBar("Protein", totals.proteinG, targets.proteinTargetG, neonEmerald)
            MacroBar("Carbs", totals.carbsG, targets.carbsTargetG, accentCyan)
            MacroBar("Fat", totals.fatG, targets.fatTargetG, accentGold)
            MacroBar("Fiber", totals.fiberG, targets.fiberTargetG, textMuted)
        }
    }
}

/**
 * Label on the left and rounded "value / target g" on the right, above a full-width bar filled by
 * their ratio.
 */
@Composable
private fun MacroBar(label: String, value: Float, target: Float, color: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = textMuted, fontSize = 12.sp)
            // Both numbers are rounded to whole grams, so 0.4 g of fat shows as 0.
            Text("${value.roundToInt()} / ${target.roundToInt()} g", color = textPrimary, fontSize = 12.sp)
        }
        // The fill is value/target clamped to 0..1. Going over the target fills the bar
        // completely, and a target of zero or below shows an empty bar instead of dividing by it.
        // For example, 45 g of 150 g fills 0.3, and 180 g of 150 g fills 1.0.
        LinearProgressIndicator(
            progress = { if (target > 0f) (value / target).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = color,
            trackColor = cardBackgroundElevated
        )
    }
}

/** Natural-language meal estimate with quick-log buttons for each meal slot. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AiEstimateSection(
    onCalculate: () -> Unit,
    aiQuery: String,
    onAiQueryChange: (String) -> Unit,
    isAiCalculating: Boolean,
    aiErrorMessage: String?,
    quickLogNotice: String?,
    aiResult: AiFoodCalculationResponse?,
    isQuickLogging: Boolean,
    onQuickLog: (String) -> Unit,
    isAdding: Boolean,
    foodData: DailyFoodLogResponse?
) {
    // Everything this section shows comes in as parameters: the typed query, both busy flags, the
    // messages and the last estimate. User actions go out only through onAiQueryChange,
    // onCalculate and onQuickLog.
    FitTrackCard {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("🪄 AI Meal Estimator", color = neonEmerald, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The field is single-line, and weight(1f) gives it the row width that the
                // Estimate button leaves free.
                OutlinedTextField(
                    value = aiQuery,
                    onValueChange = onAiQueryChange,
                    placeholder = { Text("e.g. 200g chicken rice", fontSize = 12.sp, color = textMuted) },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedContainerColor = inputBackground,
                        unfocusedContainerColor = inputBackground,
                        focusedBorderColor = neonEmerald,
                        unfocusedBorderColor = borderColor
                    )
                )
                // The button is disabled while isAiCalculating is true, so it can't be tapped
                // again until that flag clears. Meanwhile its label becomes a small spinner.
                Button(
                    onClick = onCalculate,
                    enabled = !isAiCalculating,
                    colors = ButtonDefaults.buttonColors(containerColor = neonEmerald, contentColor = darkBackground)
                ) {
                    if (isAiCalculating) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = darkBackground)
                    } else {
                        Text("Estimate", fontWeight = FontWeight.Bold)
                    }
                }
            }
            // The red error shows only when aiErrorMessage is non-null. It sits above the result
            // block, which can still be displayed at the same time.
            aiErrorMessage?.let { Text(it, color = accentRed, fontSize = 12.sp) }
            // totals is copied to a local so the null check below smart-casts it. A result without
            // totals shows nothing of the estimate: no items, no remaining-calories line and no
            // quick-log buttons.
            val totals = aiResult?.totals
            if (aiResult != null && totals != null) {
                // The title falls back from displayName to the query returned with the result,
                // then to the raw typed text.
                Text(aiResult.displayName ?: aiResult.query ?: aiQuery, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "${totals.calories.roundToInt()} kcal • P ${totals.proteinG.roundToInt()}g • C ${totals.carbsG.roundToInt()}g • F ${totals.fatG.roundToInt()}g",
                    color = accentCyan,
                    fontSize = 13.sp
                )
                // A null items list is treated as empty, so only the title and the totals line
                // appear.
                aiResult.items.orEmpty().forEach { item ->
                    Text("• ${item.name} (${item.servingSizeG.roundToInt()} g): ${item.calories.roundToInt()} kcal", color = textMuted, fontSize = 12.sp)
                }
                // What is left of the day's calories once this meal is logged, from the day shown now. A day
                // that already holds an entry quick-logged from this estimate (its name and calories) counts it once.
                foodData?.let {
                    // This is the name compared with logged entries. Its last fallback is the
                    // typed query with surrounding spaces trimmed.
                    val name = aiResult.displayName ?: aiResult.query ?: aiQuery.trim()
                    // An entry matches when its customName equals that name and its calories round
                    // to the same whole number as the estimate. For example, a logged 411.8 and an
                    // estimated 412.3 both round to 412 and match.
                    val logged = it.logs.any { e -> e.customName == name && e.calories.roundToInt() == totals.calories.roundToInt() }
                    // Example: target 2200, day total 1500, and an estimate of 450 not yet logged
                    // gives 2200 − 1950 = 250 left. After logging and reloading, the day total is
                    // 1950 and logged is true, so nothing is added and it still reads 250. Going
                    // over the target gives a negative number.
                    val left = it.targets.calorieTarget - (it.totals.calories + if (logged) 0f else totals.calories).roundToInt()
                    Text("After logging: $left kcal left today", color = textMuted, fontSize = 12.sp)
                }
                Text("Quick log to:", color = textMuted, fontSize = 12.sp)
                // FlowRow wraps the four slot buttons onto further lines when the card is too
                // narrow for one row.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (slot in listOf("breakfast", "lunch", "dinner", "snack")) {
                        // The lowercase slot key is what onQuickLog receives. The buttons are
                        // disabled while either a quick log or a manual add is running.
                        OutlinedButton(onClick = { onQuickLog(slot) }, enabled = !isQuickLogging && !isAdding) {
                            // Only the label is capitalised, for example "breakfast" shows as
                            // "Breakfast".
                            Text(slot.replaceFirstChar { it.uppercase() }, color = neonEmerald, fontSize = 11.sp)
                        }
                    }
                }
            }
            // The notice is outside the result block, so it still shows after the estimate is
            // cleared or has no totals.
            quickLogNotice?.let { Text(it, color = neonEmerald, fontSize = 12.sp) }
        }
    }
}

/** A meal slot's title with the calories logged in it. */
@Composable
internal fun MealSectionHeader(slotCals: Int, icon: String, label: String) {
    // slotCals arrives already summed and rounded by the caller; this row only prints it beside
    // the icon and label.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("$icon $label", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("$slotCals kcal", color = neonEmerald, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Placeholder row of a meal slot with nothing logged. */
@Composable
internal fun EmptyMealItem(label: String) {
    // The label is lowercased into the sentence, so "Breakfast" reads "No breakfast logged yet".
    Text(
        "No ${label.lowercase()} logged yet",
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(cardBackground)
            .padding(12.dp),
        color = textMuted,
        fontSize = 12.sp
    )
}

/** One logged food with its calories and macros, and a delete button. */
@Composable
internal fun FoodLogRow(entry: FoodLogEntry, onDelete: () -> Unit) {
    // There is no end padding, because the delete IconButton's own touch area fills the right
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(cardBackgroundElevated)
            .padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column all the width beside the delete button, so a long food
        // name can't push the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(entry.customName, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                "${entry.calories.roundToInt()} kcal • P ${entry.proteinG.roundToInt()}g • C ${entry.carbsG.roundToInt()}g • F ${entry.fatG.roundToInt()}g",
                color = textMuted,
                fontSize = 12.sp
            )
        }
        // onDelete is called directly, with no confirmation step here. The content description
        // includes the entry's name so screen readers tell rows apart.
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Delete, contentDescription = "Delete ${entry.customName}", tint = accentRed)
        }
    }
}
