/*
 * Serves as a lazy-list item lambda: for each index it looks up the measurement and draws it as a
 * list item inside an elevated card.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elmelix.app.data.models.BodyMeasurementItem
import com.elmelix.app.ui.components.FitTrackCard
import com.elmelix.app.ui.theme.cardBackgroundElevated

/** Renders the measurement at the given index inside an elevated card. */
internal class MeasurementItemContent(
    private val items: List<BodyMeasurementItem>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the lazy list's item count must match items.size, or
        // this lookup throws.
        val item = items[index]
        FitTrackCard(backgroundColor = cardBackgroundElevated) {
            MeasurementListItem(item = item)
        }
    }
}
