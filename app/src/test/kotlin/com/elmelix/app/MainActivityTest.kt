/*
 * Launches MainActivity with or without a session prepared through BackendRule and checks which
 * screen appears, using texts unique to each: Welcome Back for login and the Profile tab label for
 * the main screens. backend.signIn runs before the launch, so the session is already stored when
 * the activity starts. The layout test renders at a fixed 360 by 780 dp size with native graphics,
 * so text is measured as on a device.
 */
package com.elmelix.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The app starts on the login screen, or on the main screens with a saved session.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun loggedOutShowsLogin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Welcome Back").assertExists()
            compose.onNodeWithText("Profile").assertDoesNotExist()
        }
    }

    @Test
    fun savedSessionShowsMainScreens() {
        backend.signIn("member@fittrack.test", "member123")
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Profile").assertExists()
            compose.onNodeWithText("Welcome Back").assertDoesNotExist()
        }
    }

    // Six tabs on a 360 dp screen: every bottom-bar label fits whole on one line.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w360dp-h780dp")
    fun bottomBarLabelsFitOnOneLine() {
        // The trainer account is used because its bottom bar carries the sixth tab, Trainer.
        backend.signIn("trainer@fittrack.test", "trainer123")
        ActivityScenario.launch(MainActivity::class.java).use {
            for (label in listOf("Dashboard", "Food", "Workouts", "Weight", "Profile", "Trainer")) {
                val layouts = mutableListOf<TextLayoutResult>()
                // hasClickAction picks the bar item rather than a screen title with the same text;
                // the GetTextLayoutResult action fills the list with the label's current layout.
                compose.onNode(hasText(label) and hasClickAction()).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
                // maxIntrinsicWidth is the width the text needs on one unbroken line; if it
                // exceeds the width the label was given, the label wraps or is cut.
                layouts.single().let { assertTrue(label, it.multiParagraph.intrinsics.maxIntrinsicWidth <= it.layoutInput.constraints.maxWidth) }
            }
        }
    }
}
