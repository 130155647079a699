/*
 * Shows a small, bold "+30s" text. The RowScope receiver limits it to row content, such as a
 * button's content lambda.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ThirtySecondsLabel() {
    Text("+30s", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}
