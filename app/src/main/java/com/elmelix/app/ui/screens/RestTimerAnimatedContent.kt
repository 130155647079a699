/*
 * Connects the rest-timer bottom bar to shared state, passing current values down and writing
 * changes back through its three callbacks.
 */
package com.elmelix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
internal fun AnimatedVisibilityScope.RestTimerAnimatedContent(
    restTimerSeconds: MutableIntState,
    restTimerTotal: MutableIntState,
    isTimerRunning: MutableState<Boolean>,
) {
    // onAdd30 adds 30 to both seconds and total, so 45 of 60 becomes 75 of 90, and starts the
    // timer. onReset zeroes only seconds and stops it, leaving the total unchanged.
    RestTimerBottomBar(
        restTimerSeconds = restTimerSeconds.intValue,
        restTimerTotal = restTimerTotal.intValue,
        isRunning = isTimerRunning.value,
        onToggleRunning = { isTimerRunning.value = !isTimerRunning.value },
        onAdd30 = {
            restTimerSeconds.intValue = restTimerSeconds.intValue + 30
            restTimerTotal.intValue = restTimerTotal.intValue + 30
            isTimerRunning.value = true
        },
        onReset = {
            restTimerSeconds.intValue = 0
            isTimerRunning.value = false
        },
    )
}
