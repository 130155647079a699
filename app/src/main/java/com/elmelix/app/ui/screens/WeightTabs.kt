/*
 * Renders two tabs bound to one shared index: each tab shows as selected when the index equals its
 * own value, and writes that value when clicked.
 */
package com.elmelix.app.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

/**
 * Tabs write indices 0 and 1; WeightFabLabel reads the same state to pick its label.
 */
internal class WeightTabs(
    private val selectedTab: MutableIntState
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The click lambda is remembered without keys, so it keeps the selectedTab captured on
        // first composition.
        Tab(
            selected = selectedTab.intValue == 0,
            onClick = remember { { selectedTab.intValue = 0 } },
            text = { Text("Weight") }
        )
        Tab(
            selected = selectedTab.intValue == 1,
            onClick = remember { { selectedTab.intValue = 1 } },
            text = { Text("Measurements") }
        )
    }
}
