/*
 * Renders a small bold calorie-balance label, emerald when the balance is zero or positive and red
 * when it is negative.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.ui.theme.accentRed
import com.elmelix.app.ui.theme.neonEmerald

/** Calories left / over text. */
internal class CaloriesRemainingText(private val caloriesRemaining: Int) {
    @Composable
    fun Content() {
        // Zero counts as left, so 0 shows "0 kcal left" in emerald; a negative balance is negated
        // for display, so -120 shows "120 kcal over" in red.
        Text(
            text = if (caloriesRemaining >= 0) "$caloriesRemaining kcal left" else "${-caloriesRemaining} kcal over",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = if (caloriesRemaining >= 0) neonEmerald else accentRed,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
