/*
 * Draws an 18 dp sync icon whose tint follows the isSyncing flag of the supplied step data. The
 * tint is emerald while syncing and muted otherwise.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elmelix.app.data.sensor.StepActivityData
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted

/** Step-sync icon, highlighted while syncing. */
internal class SyncStepsIcon(private val stepData: State<StepActivityData>) {
    @Composable
    fun Content() {
        // Reading stepData.value during composition lets Compose recompose this icon whenever the
        // state changes, so the tint switches as syncing starts and stops.
        Icon(
            imageVector = Icons.Default.Sync,
            contentDescription = "Sync steps",
            modifier = Modifier.size(18.dp),
            tint = if (stepData.value.isSyncing) neonEmerald else textMuted
        )
    }
}
