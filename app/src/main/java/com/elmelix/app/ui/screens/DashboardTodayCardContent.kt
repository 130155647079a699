/*
 * Renders the body of the dashboard's today card inside a caller's Column. A header row puts an
 * icon and title on the left and a tappable link on the right. Below a spacer, the body depends on
 * todayWorkout. When it is present, the card shows the workout's title, its focus area and its
 * exercise count. Otherwise it reads routineData's current value and shows the routine name, or a
 * placeholder when that value is null. Because routineData.value is read during composition, a
 * change to that state recomposes the card.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmelix.app.data.models.RoutineDay
import com.elmelix.app.data.models.RoutineDetails
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary

/**
 * Contenu de la carte "Today's Workout" du [DashboardScreen] : séance du jour
 * si elle existe, sinon nom de la routine active. La navigation passe par
 * [onNavigateToWorkouts].
 */
@Composable
fun ColumnScope.DashboardTodayCardContent(
    todayWorkout: RoutineDay?,
    onNavigateToWorkouts: () -> Unit,
    routineData: MutableState<RoutineDetails?>
) {
    // SpaceBetween across the full width pushes the icon and title group to the start and the link
    // to the end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.FitnessCenter,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = neonEmerald
            )
            Text(
                text = "Today's Workout",
                color = textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // This link text is the only element here with a click handler, and tapping it just
        // invokes onNavigateToWorkouts. The actual navigation is left to the caller.
        Text(
            text = "Open Routine →",
            color = neonEmerald,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable { onNavigateToWorkouts() }
        )
    }
    Spacer(modifier = Modifier.height(10.dp))
    // A non-null todayWorkout takes priority even when routineData already holds a routine. For
    // example, a day titled "Day 1" with a null focusArea is shown as "Day 1: General Training".
    if (todayWorkout != null) {
        Text(
            text = "${todayWorkout.title}: ${todayWorkout.focusArea ?: "General Training"}",
            color = textPrimary,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        // The count is the size of the exercises list, so an empty list reads "0 prescribed
        // exercises for today".
        Text(
            text = "${todayWorkout.exercises.size} prescribed exercises for today",
            color = textMuted,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 2.dp)
        )
    } else {
        // Reading .value here subscribes the card to routineData. While the value is null, the
        // text falls back to "Active Routine Assigned".
        val routine = routineData.value
        Text(
            text = routine?.name ?: "Active Routine Assigned",
            color = textPrimary,
            fontSize = 14.sp
        )
        Text(
            text = "Tap to view workout days & track your exercises",
            color = textMuted,
            fontSize = 12.sp
        )
    }
}
