/*
 * Emits a bare Text and Rows into whatever layout the caller provides, listing one
 * body-measurement entry's date, its recorded girths in a fixed order and any notes.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.models.BodyMeasurementItem
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary

/** One measurement entry: its date, then each measured girth; unmeasured ones are left out. */
@Composable
internal fun MeasurementListItem(item: BodyMeasurementItem) {
    Text(item.date, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    // The order is fixed: Waist, Chest, Hips, Arms, Thighs, Neck. A null value skips its row
    // entirely, so an entry with only a waist measurement shows a single row under the date.
    listOf(
        "Waist" to item.waistCm, "Chest" to item.chestCm, "Hips" to item.hipsCm, "Arms" to item.armsCm,
        "Thighs" to item.thighsCm, "Neck" to item.neckCm
    ).forEach { (label, value) ->
        if (value != null) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(label, color = textMuted, fontSize = 13.sp)
                Text("$value cm", color = textPrimary, fontSize = 13.sp)
            }
        }
    }
    // Notes that are null, empty or only whitespace show nothing.
    item.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = textMuted, fontSize = 12.sp) }
}
