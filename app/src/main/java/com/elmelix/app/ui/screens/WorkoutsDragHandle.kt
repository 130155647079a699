package com.elmelix.app.ui.screens

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

import com.elmelix.app.ui.theme.borderColor

/**
 * Default sheet drag handle, recolored with the theme border color.
 */
@Composable
fun WorkoutsDragHandle() {
    BottomSheetDefaults.DragHandle(color = borderColor)
}
