/*
 * Renders ProfileScreen as a navigation destination's content, invoked with the animation scope
 * and back-stack entry.
 */
package com.elmelix.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import com.elmelix.app.ui.screens.ProfileScreen

// Content of the profile destination; logging out clears the shared login state.
internal class ProfileComposable(
    private val isLoggedIn: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // remember keeps one logout lambda across recompositions, so ProfileScreen is not handed a
        // new callback each time.
        ProfileScreen(
            onLogout = remember { { isLoggedIn.value = false } }
        )
    }
}
