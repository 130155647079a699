/*
 * Draws one tappable chip for a routine day in a lazy row or list, with all chips sharing one
 * selected-index state. A tap writes its own index, and each chip compares that index with its own
 * to pick its colours and font weight.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.models.RoutineDay
import com.elmelix.app.ui.theme.BorderColor
import com.elmelix.app.ui.theme.CardBackgroundElevated
import com.elmelix.app.ui.theme.DarkBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextPrimary

@Composable
internal fun LazyItemScope.RoutineDayItem(
    days: List<RoutineDay>,
    selectedDayIndex: MutableIntState,
    index: Int,
) {
    // index must lie within days, or this lookup throws.
    val day = days[index]
    // Selection is tracked by position, so if days is reordered or shortened the same index
    // highlights a different day.
    val isSel = selectedDayIndex.intValue == index
    // clip comes before background so the fill stays inside the rounded corners, and clickable
    // comes before padding so the padded area also takes taps.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (isSel) NeonEmerald else CardBackgroundElevated)
            .border(1.dp, if (isSel) NeonEmerald else BorderColor, RoundedCornerShape(10.dp))
            .clickable { selectedDayIndex.intValue = index }
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A selected chip shows bold dark text on the emerald fill. Other chips show medium-weight
        // primary text.
        Text(
            text = day.title,
            color = if (isSel) DarkBackground else TextPrimary,
            fontSize = 13.sp,
            fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
        )
    }
}
