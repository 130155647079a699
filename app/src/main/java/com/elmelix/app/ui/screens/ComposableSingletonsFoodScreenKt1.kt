package com.elmelix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Named after its file: the Compose compiler generates its own ComposableSingletons$<File>Kt class.
internal object ComposableSingletonsFoodScreenKt1 {
  /**
   * Icon-only content, so the second argument supplies the accessibility label.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(Icons.Default.Add, "Add Food")
  }
}
