/*
 * Shows the "Weight Tracker" heading in semi-bold, otherwise using the surrounding default text
 * style.
 */
package com.elmelix.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun WeightTrackerTitle() {
    Text(
        "Weight Tracker",
        fontWeight = FontWeight.SemiBold
    )
}
