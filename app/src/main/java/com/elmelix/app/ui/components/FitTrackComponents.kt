/*
 * Provides the app's themed Material 3 building blocks. Each is a thin wrapper that fixes shape,
 * colors and sizing from the theme palette, so screens pass only text, content and callbacks. None
 * of them keeps state of its own. The loading flag, the dismiss callback and the text field's
 * MutableState all belong to the caller, and the field writes each edit straight back into that
 * state.
 */
package com.elmelix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.ui.theme.BorderColor
import com.elmelix.app.ui.theme.CardBackground
import com.elmelix.app.ui.theme.DarkBackground
import com.elmelix.app.ui.theme.NeonEmerald
import com.elmelix.app.ui.theme.TextPrimary
import com.elmelix.app.ui.theme.TextSecondary

/** Full-width emerald action button; while loading it shows a spinner and takes no clicks. */
@Composable
fun FitTrackButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false
) {
    // The minimum height is 48 dp, and the button grows taller if its content needs more room.
    // Disabling it while loading also gives it Material's disabled colors.
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = modifier.fillMaxWidth().heightIn(min = 48.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = NeonEmerald, contentColor = DarkBackground)
    ) {
        if (isLoading) {
            // The spinner replaces the text rather than sitting beside it. At 20 dp it fits inside
            // the 48 dp minimum height, and it is tinted the dark background color so it shows
            // against the emerald container.
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = DarkBackground, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}

/** Rounded card with a thin border; its content is laid out as a padded column. */
@Composable
fun FitTrackCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = CardBackground,
    content: @Composable ColumnScope.() -> Unit
) {
    // backgroundColor only changes the container color. The shape and the 1 dp border stay the
    // same for every card.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        border = BorderStroke(1.dp, BorderColor)
    ) {
        // This Column is the ColumnScope the caller's content runs in, so content sits 16 dp
        // inside the border and stacks vertically.
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

/** Small emerald pill with a short upper-case label. */
@Composable
fun FitTrackBadge(text: String) {
    // RoundedCornerShape(50) rounds each corner by 50 percent of the size, which makes both ends
    // fully round. The fill is emerald at 15 percent alpha, under a solid emerald outline.
    Surface(
        shape = RoundedCornerShape(50),
        color = NeonEmerald.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, NeonEmerald)
    ) {
        // The text is drawn exactly as passed, at 10 sp bold, with 10 dp side padding and 4 dp
        // vertical padding.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = NeonEmerald,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/** A legal text in a scrollable dialog, with a button that opens the full page in the browser. */
@Composable
fun FitTrackLegalDialog(
    title: String,
    content: String,
    privacyUrl: String,
    onDismiss: () -> Unit
) {
    // CompositionLocals can only be read during composition, so the handler is captured here for
    // the click lambda below to use.
    val uriHandler = LocalUriHandler.current
    // The dialog stays visible only while the caller keeps composing it. Tapping outside or
    // pressing Back calls onDismiss, and the caller must then stop composing it. Opening the link
    // does not dismiss the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = TextPrimary, fontWeight = FontWeight.Bold) },
        text = {
            Text(
                text = content,
                modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState()),
                color = TextSecondary,
                fontSize = 13.sp
            )
        },
        confirmButton = { TextButton(onClick = { uriHandler.openUri(privacyUrl) }, content = OpenInBrowserLabel) },
        dismissButton = { TextButton(onClick = onDismiss, content = CloseLabel) },
        containerColor = CardBackground
    )
}

/** A single-line field of the dialogs, bound to one MutableState. */
@Composable
fun FitTrackTextField(
    state: MutableState<String>,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None
) {
    // The field shows state.value and writes every edit back, so the caller's state is the only
    // copy of the text. keyboardType only chooses the on-screen keyboard; it does not filter what
    // is typed or pasted.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
            focusedBorderColor = NeonEmerald, unfocusedBorderColor = BorderColor
        )
    )
}
