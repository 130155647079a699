/*
 * Draws a close-cross icon in the theme's muted text color, which screen readers announce as
 * "Dismiss".
 */
package com.elmelix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.elmelix.app.ui.theme.textMuted

@Composable
fun DismissCloseIcon() {
    Icon(Icons.Default.Close, "Dismiss", tint = textMuted)
}
