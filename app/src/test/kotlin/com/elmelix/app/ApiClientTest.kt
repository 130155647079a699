package com.elmelix.app

import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.BooleanTypeAdapter
import com.elmelix.app.data.api.FloatTypeAdapter
import com.elmelix.app.data.api.IntTypeAdapter
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.data.api.getErrorMessage
import com.elmelix.app.data.models.AdminRoutinesResponse
import com.elmelix.app.data.models.ApiResponse
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

// The API client and session that every screen's calls rest on.
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun callsCarryTheBearerTokenOfTheSession() = runBlocking {
        assertEquals(401, ApiClient.getApi().getProfile().code())
        backend.signIn("member@fittrack.test", "member123")
        assertEquals(200, ApiClient.getApi().getProfile().code())
        assertEquals("user", SessionManager.getUserRole())
        SessionManager.clearSession()
        assertEquals(401, ApiClient.getApi().getProfile().code())
    }

    @Test
    fun baseUrlGetsItsSlashAndOutlastsLogout() {
        SessionManager.saveBaseUrl("  http://127.0.0.1:9/api ")
        SessionManager.saveUserInfo("t@x", "T", role = "trainer")
        assertTrue(SessionManager.isTrainerOrAdmin())
        SessionManager.clearSession()
        assertEquals("http://127.0.0.1:9/api/", SessionManager.getBaseUrl())
        assertEquals("user", SessionManager.getUserRole())
    }

    @Test
    fun errorMessagePrecedence() {
        fun error(body: String) = Response.error<ApiResponse>(400, body.toResponseBody())
        assertEquals("bad", error("""{"error":"bad","message":"m"}""").getErrorMessage("d"))
        assertEquals("m", error("""{"error":null,"message":"m"}""").getErrorMessage("d"))
        assertEquals("plain text", error(" plain text ").getErrorMessage("d"))
        assertEquals("d", error("<html>oops</html>").getErrorMessage("d"))
        assertEquals("late", Response.success(ApiResponse(false, null, "late")).getErrorMessage("d"))
    }

    @Test
    fun lenientReaders() {
        assertEquals(true, BooleanTypeAdapter().fromJson("\"1\""))
        assertEquals(false, BooleanTypeAdapter().fromJson("\"yes\""))
        assertEquals(false, BooleanTypeAdapter().fromJson("null"))
        assertEquals(3, IntTypeAdapter().fromJson("\"3.9\""))
        assertNull(FloatTypeAdapter().fromJson("\"abc\""))
    }

    @Test
    fun routineWithoutIsActiveReadsActive() {
        val body = Gson().fromJson("""{"success":true,"routines":[{"id":1,"name":"Strength"}]}""", AdminRoutinesResponse::class.java)
        assertEquals(1, body.routines[0].isActive)
    }
}
