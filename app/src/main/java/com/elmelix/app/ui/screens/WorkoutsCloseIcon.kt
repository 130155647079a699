/*
 * Draws a close-cross icon in the theme's muted text color, described as "Close" for screen
 * readers.
 */
package com.elmelix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.elmelix.app.ui.theme.textMuted

@Composable
fun WorkoutsCloseIcon() {
    Icon(
        Icons.Default.Close,
        "Close",
        tint = textMuted
    )
}
