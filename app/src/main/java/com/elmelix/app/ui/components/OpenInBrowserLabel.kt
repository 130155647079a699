/*
 * Bold emerald "Open in Browser ↗" label for Row-scoped slots.
 */
package com.elmelix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.elmelix.app.ui.theme.NeonEmerald

/**
 * It has the same RowScope lambda type as CloseLabel, so either can fill the same slot.
 */
internal val OpenInBrowserLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Open in Browser ↗", color = NeonEmerald, fontWeight = FontWeight.Bold) 
}
