/*
 * Composable content for a row-style button: a plus icon, a 6 dp gap, then a bold label. The label
 * is chosen from the shared tab index, and reading that index during composition makes the label
 * recompose when the tab changes.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Icon and label of the log action button; the label follows the selected tab. */
internal class WeightFabLabel(
    private val selectedTab: MutableIntState
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // The content description is null, so accessibility services rely on the label text beside
        // it.
        Icon(Icons.Default.Add, null)
        Spacer(Modifier.width(6.dp))
        // Index 0 gives "Log Weight"; any other value, including one out of range, gives "Log
        // Measurements".
        Text(
            if (selectedTab.intValue == 0) "Log Weight" else "Log Measurements",
            fontWeight = FontWeight.Bold
        )
    }
}
