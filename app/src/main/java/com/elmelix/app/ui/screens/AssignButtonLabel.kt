/*
 * Supplies a button row's text: "Assigning..." while the shared isSubmitting state is true,
 * otherwise "Confirm Assignment".
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AssignButtonLabel(private val isSubmitting: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (isSubmitting.value) "Assigning..." else "Confirm Assignment")
    }
}
