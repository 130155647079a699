/*
 * Draws the standard Material 3 bottom-sheet drag handle, recolored with the theme's border color.
 */
package com.elmelix.app.ui.screens

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

import com.elmelix.app.ui.theme.borderColor

/**
 * The opt-in is required because BottomSheetDefaults is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutsDragHandle() {
    BottomSheetDefaults.DragHandle(color = borderColor)
}
