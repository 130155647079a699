package com.elmelix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Button content of the Food screen that captures no state, held once as a value. */
internal object FoodButtonContent {
  /**
   * Icon-only content, so the second argument supplies the accessibility label.
   */
  internal val AddFoodIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, "Add Food")
  }
}
