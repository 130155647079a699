package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textPrimary

/**
 * Content lambdas that capture no state, held once in this object so every use passes the same
 * instance.
 */
// Named after its file: the Compose compiler generates its own ComposableSingletons$<File>Kt class.
internal object ComposableSingletonsDashboardScreenKt {
  /**
   * This icon has a content description because no text label sits beside it.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      Icons.Default.Refresh,
      contentDescription = "Refresh",
      tint = textPrimary,
    )
  }

  /**
   * The icon's description is null because the text beside it already names the action for
   * accessibility.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.FitnessCenter,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = accentCyan,
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "Auto-Sync Google Fit & Samsung Health",
      color = accentCyan,
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold,
    )
  }

  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(
      text = "Apps & Sources",
      color = accentCyan,
      fontSize = 11.sp,
      fontWeight = FontWeight.SemiBold,
    )
  }

  /**
   * Same 16 dp icon and 6 dp gap as lambda_2, but icon and text are tinted darkBackground.
   */
  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Icon(
      Icons.Default.DirectionsWalk,
      contentDescription = null,
      modifier = Modifier.size(16.dp),
      tint = darkBackground,
    )
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      text = "Enable Phone Sensor Auto-Tracking",
      color = darkBackground,
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold,
    )
  }

  /**
   * This is only a label. The number of steps added is decided where this lambda is used.
   */
  internal val lambda_5: @Composable RowScope.() -> Unit = {
    Text(
      text = "+500 Test Steps",
      color = neonEmerald,
      fontSize = 11.sp,
    )
  }

  internal val lambda_6: @Composable RowScope.() -> Unit = {
    Text(
      text = "+250 ml",
      fontSize = 12.sp,
    )
  }

  internal val lambda_7: @Composable RowScope.() -> Unit = {
    Text(
      text = "+500 ml",
      fontSize = 12.sp,
    )
  }

  internal val lambda_8: @Composable RowScope.() -> Unit = {
    Text(
      text = "Undo",
      fontSize = 12.sp,
    )
  }

  internal val lambda_9: @Composable RowScope.() -> Unit = {
    Text(
      text = "Close",
      color = textPrimary,
    )
  }
}
