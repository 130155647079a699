package com.elmelix.app

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.SessionManager
import com.elmelix.stubs.StubServer
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts the backend stand-in for one test and points the app's session at it (logged out).
 * Order it before the compose rule.
 */
class BackendRule : ExternalResource() {
    val server = StubServer()

    override fun before() {
        SessionManager.init(ApplicationProvider.getApplicationContext<Context>())
        SessionManager.clearSession()
        SessionManager.saveBaseUrl(server.start())
    }

    /** Signs in through the app's own API client and stores the session, as the login screen does. */
    fun signIn(email: String, password: String) = runBlocking {
        val body = ApiClient.getApi().login(mapOf("email" to email, "password" to password)).body()!!
        SessionManager.saveToken(body.token!!)
        body.user!!.let { SessionManager.saveUserInfo(it.email, it.fullName, it.role, it.organizationName, it.id) }
    }

    override fun after() = server.stop()
}

/** Waits up to 20 s until some node shows this text. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Runs the block with the device's locale set to this one ("ar" writes dates in Arabic-Indic digits). */
fun <T> inLocale(tag: String, block: () -> T): T {
    val saved = Locale.getDefault()
    Locale.setDefault(Locale.forLanguageTag(tag))
    try { return block() } finally { Locale.setDefault(saved) }
}

/** Waits up to 20 s until no node shows this text. */
fun ComposeTestRule.waitForGone(text: String) = waitUntil(20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
