/*
 * Supplies fixed labels and icons for dashboard controls as composable lambdas held in one object,
 * so each lambda is built once and reused rather than recreated at every call site. None reads or
 * captures state; each only emits text or icons with set sizes. Lambdas with a RowScope receiver
 * can only run inside a row scope, matching slots typed RowScope.() -> Unit such as a Material3
 * Button's content.
 */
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

internal object DashboardButtonContent {
  /**
   * Has no RowScope receiver, so it fits a plain composable slot; its content description is set
   * because the icon is the only content and would otherwise give screen readers nothing to
   * announce.
   */
  internal val RefreshIcon: @Composable () -> Unit = {
    Icon(
      Icons.Default.Refresh,
      contentDescription = "Refresh",
      tint = textPrimary,
    )
  }

  /**
   * The icon's content description is null because the text beside it already names the action.
   */
  internal val AutoSyncLabel: @Composable RowScope.() -> Unit = {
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

  internal val AppsAndSourcesLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Apps & Sources",
      color = accentCyan,
      fontSize = 11.sp,
      fontWeight = FontWeight.SemiBold,
    )
  }

  /**
   * Same 16 dp icon and 6 dp gap as AutoSyncLabel, but icon and text are tinted darkBackground.
   */
  internal val EnableSensorLabel: @Composable RowScope.() -> Unit = {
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

  internal val TestStepsLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "+500 Test Steps",
      color = neonEmerald,
      fontSize = 11.sp,
    )
  }

  /**
   * No color is given, so this text takes the content color from whatever encloses it, unlike the
   * labels above with fixed theme colors; the +500 ml and Undo labels do the same.
   */
  internal val AddWater250Label: @Composable RowScope.() -> Unit = {
    Text(
      text = "+250 ml",
      fontSize = 12.sp,
    )
  }

  internal val AddWater500Label: @Composable RowScope.() -> Unit = {
    Text(
      text = "+500 ml",
      fontSize = 12.sp,
    )
  }

  internal val UndoWaterLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Undo",
      fontSize = 12.sp,
    )
  }

  internal val NotificationsCloseLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Close",
      color = textPrimary,
    )
  }
}
