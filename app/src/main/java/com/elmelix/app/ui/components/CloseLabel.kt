/*
 * Dimmed "Close" text, shared as row content.
 */
package com.elmelix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elmelix.app.ui.theme.TextDim

/**
 * Its RowScope receiver lets it fill Row-scoped slots such as button content.
 */
internal val CloseLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Close", color = TextDim) 
}
