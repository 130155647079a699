/*
 * Lays out a running-figure icon, a 6 dp gap and bold "Log Cardio" text side by side. The RowScope
 * receiver means it can only be called from row content, such as a button's content lambda.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.LogCardioLabel() {
    // A null content description marks the icon as decorative, so screen readers announce only the
    // text.
    Icon(Icons.Default.DirectionsRun, null)
    Spacer(Modifier.width(6.dp))
    Text("Log Cardio", fontWeight = FontWeight.Bold)
}
