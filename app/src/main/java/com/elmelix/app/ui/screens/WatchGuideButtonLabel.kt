/*
 * Builds row content from an 18 dp play icon, an 8 dp gap and bold 13 sp text offering a video
 * technique guide. The RowScope receiver means it must be placed inside row content, such as a
 * button.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.WatchGuideButtonLabel() {
    // The icon has no content description, so only the text is read out by screen readers.
    Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Watch Video Technique Guide", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
