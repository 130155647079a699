/*
 * Renders the body of a profile card that offers two ways to set biometric targets: uploading a
 * report file, or opening a manual calculator. It keeps no state of its own. The caller passes in
 * a file-picker launcher and two MutableState flags, handles the picked Uri in the launcher's
 * result callback, and sets isParsingReport while parsing runs. The upload button reads that flag
 * to disable itself. The outlined button only raises the dialog flag, and the caller watches that
 * flag to show the calculator.
 */
package com.elmelix.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.MonitorWeight
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.ui.theme.DarkBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextMuted
import com.elmelix.app.ui.theme.TextPrimary

/**
 * As a ColumnScope extension it can only be called inside a Column, so its rows, spacers and
 * buttons stack vertically in the order written.
 */
@Composable
internal fun ColumnScope.BiometricCalibrationCardContent(
    reportFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    isParsingReport: MutableState<Boolean>,
    showManualCalculatorDialog: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // heading text next to it.
        Icon(
            imageVector = Icons.Default.MonitorWeight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = NeonEmerald,
        )
        Text(
            "Smart Biometric Calibration",
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        "Upload your Cult Smart Scale Pro PDF report or calculate targets manually based on height, weight, activity & goal.",
        color = TextMuted,
        fontSize = 12.sp,
        lineHeight = 17.sp,
    )
    Spacer(modifier = Modifier.height(14.dp))

    Button(
        onClick = { reportFileLauncher.launch("*/*") },
        modifier = Modifier.fillMaxWidth().height(48.dp),
        enabled = !isParsingReport.value,
        shape = RoundedCornerShape(10.dp),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = NeonEmerald,
                contentColor = DarkBackground,
            ),
    ) {
        // The label gets the state object, not its value, so it reads the flag itself and
        // recomposes when parsing starts or ends.
        UploadReportButtonLabel(isParsingReport)
    }

    Spacer(modifier = Modifier.height(10.dp))

    OutlinedButton(
        onClick = { showManualCalculatorDialog.value = true },
        modifier = Modifier.fillMaxWidth().height(44.dp),
        shape = RoundedCornerShape(10.dp),
        colors =
            ButtonDefaults.outlinedButtonColors(
                contentColor = NeonEmerald,
            ),
        border = BorderStroke(1.dp, NeonEmerald),
    ) {
        ManualCalculatorButtonLabel()
    }
}

/**
 * Row-scoped label of the upload button: a spinner while the picked report is being parsed,
 * otherwise the upload icon and text.
 */
@Composable
internal fun RowScope.UploadReportButtonLabel(isParsingReport: MutableState<Boolean>) {
    if (isParsingReport.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = DarkBackground, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Analyzing Report...", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    } else {
        Icon(Icons.Default.UploadFile, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Upload Smart Scale Report", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Row-scoped label of the outlined button that opens the manual macro calculator. */
@Composable
internal fun RowScope.ManualCalculatorButtonLabel() {
    Icon(Icons.Default.Calculate, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Calculate Targets Manually", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}
