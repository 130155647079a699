/*
 * A login screen that keeps all its form state in remembered MutableStates and hands them to
 * LoginScreenColumnContent, which builds the card's fields. Three suspend functions run the
 * network steps: password sign-in, requesting a WhatsApp code and checking that code. Each writes
 * its outcome into those states and clears isLoading in finally whatever happens. Both sign-in
 * paths end in completeSignIn, which stores the token and user through SessionManager before
 * calling onLoginSuccess. The Terms and Privacy flags that the card's links set are read by
 * LegalDocumentDialogs at the end of the screen.
 */
package com.elmelix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.data.api.getErrorMessage
import com.elmelix.app.data.models.AuthResponse
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.cardBackground
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import retrofit2.Response

// The login screen: holds the card's states and shows the Terms / Privacy dialogs its links raise.
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    // The WhatsApp flow is the starting mode.
    val loginMode = remember { mutableStateOf("whatsapp") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val infoMessage = remember { mutableStateOf<String?>(null) }
    val phone = remember { mutableStateOf("") }
    // This becomes true only after the server confirms that a code was sent, in sendWhatsAppCode.
    val isOtpSent = remember { mutableStateOf(false) }
    val otpCode = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val showTermsDialog = remember { mutableStateOf(false) }
    val showPrivacyDialog = remember { mutableStateOf(false) }
    val showServerSettings = remember { mutableStateOf(false) }
    // Starts from the base URL that SessionManager holds at first composition and is not re-read
    // afterwards.
    val serverUrl = remember { mutableStateOf(SessionManager.getBaseUrl()) }
    // The states go in as MutableState objects, not values, so the card and the suspend helpers it
    // calls can write back to them.
    val content = LoginScreenColumnContent(
        coroutineScope, onLoginSuccess, loginMode, errorMessage, infoMessage, phone, isOtpSent, otpCode,
        isLoading, email, password, passwordVisible, LocalUriHandler.current, showTermsDialog,
        showPrivacyDialog, showServerSettings, serverUrl
    )

    Box(
        modifier = Modifier.fillMaxSize().background(darkBackground),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("FitTrack", color = neonEmerald, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(cardBackground, RoundedCornerShape(16.dp))
                    .border(1.dp, borderColor, RoundedCornerShape(16.dp))
                    .padding(20.dp)
            ) {
                with(content) { invoke() }
            }
        }
    }

    // Composed outside the Box, and reading the same two flags that the card's links set.
    LegalDocumentDialogs(showPrivacyDialog, showTermsDialog)
}

/** Password sign-in: posts auth/login and, on success, stores the session. */
internal suspend fun signIn(
    onLoginSuccess: () -> Unit,
    email: MutableState<String>,
    password: MutableState<String>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        // The email is trimmed, but the password is sent exactly as typed, so spaces in it count.
        val response = ApiClient.getApi().login(mapOf("email" to email.value.trim(), "password" to password.value))
        completeSignIn(response, onLoginSuccess, errorMessage)
    } catch (e: Exception) {
        errorMessage.value = "Cannot reach the server: ${e.localizedMessage}"
    } finally {
        // isLoading is cleared on success, rejection and exception alike. Nothing in these helpers
        // sets it to true, so the caller must do that.
        isLoading.value = false
    }
}

/** Asks the server to send a one-time code to the WhatsApp number. */
internal suspend fun sendWhatsAppCode(
    phone: MutableState<String>,
    isOtpSent: MutableState<Boolean>,
    infoMessage: MutableState<String?>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val response = ApiClient.getApi().requestWhatsAppOtp(mapOf("phone" to phone.value.trim()))
        // A 2xx status alone is not enough: the body must also say success == true. A 200 response
        // with success false is shown as an error.
        if (response.isSuccessful && response.body()?.success == true) {
            isOtpSent.value = true
            // The server's own message is preferred, with a fixed text as the fallback.
            infoMessage.value = response.body()?.message ?: "A 6-digit code was sent to your WhatsApp."
        } else {
            errorMessage.value = response.getErrorMessage("Could not send the WhatsApp code")
        }
    } catch (e: Exception) {
        errorMessage.value = "Cannot reach the server: ${e.localizedMessage}"
    } finally {
        isLoading.value = false
    }
}

/** Checks the WhatsApp code and signs in like the password flow. */
internal suspend fun verifyOtp(
    onLoginSuccess: () -> Unit,
    phone: MutableState<String>,
    otpCode: MutableState<String>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        // As in the send step, the phone number is trimmed, but the code is sent as typed.
        val response = ApiClient.getApi().verifyWhatsAppOtp(mapOf("phone" to phone.value.trim(), "otp" to otpCode.value))
        completeSignIn(response, onLoginSuccess, errorMessage)
    } catch (e: Exception) {
        errorMessage.value = "Cannot reach the server: ${e.localizedMessage}"
    } finally {
        isLoading.value = false
    }
}

// Saves the token and user of a successful answer; otherwise shows the server's message (a paused
// account's message names the pause and its reason).
private fun completeSignIn(response: Response<AuthResponse>, onLoginSuccess: () -> Unit, errorMessage: MutableState<String?>) {
    val body = response.body()
    // A success flag with a missing or empty token still counts as failure, so onLoginSuccess
    // never runs without a stored token.
    if (response.isSuccessful && body?.success == true && !body.token.isNullOrEmpty()) {
        SessionManager.saveToken(body.token)
        // User details are saved only when the response includes a user. The token above is saved
        // either way.
        body.user?.let { SessionManager.saveUserInfo(it.email, it.fullName, it.role, it.organizationName, it.id) }
        onLoginSuccess()
    } else {
        errorMessage.value = response.getErrorMessage("Sign in failed")
    }
}
