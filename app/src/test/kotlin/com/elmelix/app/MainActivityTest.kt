package com.elmelix.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// S1: the app starts on the login screen, or on the main screens with a saved session.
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
}
