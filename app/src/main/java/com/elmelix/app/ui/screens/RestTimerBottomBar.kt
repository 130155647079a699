/*
 * Draws a stateless rest-timer bar. The remaining seconds, the total and the running flag all come
 * in as parameters, and each control only calls back to the caller, which owns the countdown. The
 * top row pairs the m:ss readout with the pause/resume, +30s and reset controls. A full-width
 * progress bar below shows the remaining share of the total.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.ui.theme.BorderColor
import com.elmelix.app.ui.theme.CardBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextMuted
import com.elmelix.app.ui.theme.TextPrimary

/** The rest countdown: time left, its share of the total, pause/resume, +30s and reset. */
@Composable
internal fun RestTimerBottomBar(
    restTimerSeconds: Int,
    restTimerTotal: Int,
    isRunning: Boolean,
    onToggleRunning: () -> Unit,
    onAdd30: () -> Unit,
    onReset: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().background(CardBackground).padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("Rest Timer", color = TextMuted, fontSize = 11.sp)
                // Splits the seconds into minutes and zero-padded seconds, so 95 shows as 1:35 and
                // 5 shows as 0:05.
                Text(
                    "%d:%02d".format(restTimerSeconds / 60, restTimerSeconds % 60),
                    color = TextPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onToggleRunning) {
                    // The icon and content description follow isRunning, so the button shows the
                    // action a tap will take: Pause while running, Resume while stopped.
                    Icon(
                        if (isRunning) Icons.Default.Pause else Icons.Default.PlayArrow,
                        if (isRunning) "Pause" else "Resume",
                        tint = NeonEmerald,
                    )
                }
                // The label comes from ThirtySecondsLabel. The click only calls onAdd30, so the
                // caller sets the new time.
                OutlinedButton(onClick = onAdd30) { ThirtySecondsLabel() }
                IconButton(onClick = onReset) {
                    Icon(Icons.Default.Refresh, "Reset", tint = TextMuted)
                }
            }
        }
        // The bar shows the time left, so it empties as the countdown runs; 45 of 90 seconds gives
        // 0.5. A total of zero or less gives 0 instead of dividing by it.
        LinearProgressIndicator(
            progress = { if (restTimerTotal > 0) restTimerSeconds.toFloat() / restTimerTotal else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = NeonEmerald,
            trackColor = BorderColor,
        )
    }
}
