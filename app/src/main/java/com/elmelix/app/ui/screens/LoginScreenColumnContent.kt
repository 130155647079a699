/*
 * Draws the body of the login card as an extension on ColumnScope, so each child stacks vertically
 * inside the caller's Column. All state sits in MutableState holders passed to the constructor.
 * Reading a holder's value during composition makes the card redraw when it changes, and clicks
 * and edits write back into the same holders. loginMode picks the phone/OTP branch or the
 * email/password branch, and isOtpSent splits the phone branch into a send step and a verify step.
 * Network work runs in coroutines on the supplied scope, through sendWhatsAppCode, verifyOtp and
 * signIn, which receive the holders themselves rather than their values.
 */
package com.elmelix.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmelix.app.data.api.SessionManager
import com.elmelix.app.ui.components.FitTrackBadge
import com.elmelix.app.ui.components.FitTrackButton
import com.elmelix.app.ui.theme.accentCyan
import com.elmelix.app.ui.theme.accentGold
import com.elmelix.app.ui.theme.accentRed
import com.elmelix.app.ui.theme.borderColor
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.inputBackground
import com.elmelix.app.ui.theme.neonEmerald
import com.elmelix.app.ui.theme.textDim
import com.elmelix.app.ui.theme.textMuted
import com.elmelix.app.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URLEncoder

// Content of the login card: mode toggle, inputs, legal links and server settings.
internal class LoginScreenColumnContent(
    private val coroutineScope: CoroutineScope,
    private val onLoginSuccess: () -> Unit,
    private val loginMode: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val infoMessage: MutableState<String?>,
    private val phone: MutableState<String>,
    private val isOtpSent: MutableState<Boolean>,
    private val otpCode: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val uriHandler: UriHandler,
    private val showTermsDialog: MutableState<Boolean>,
    private val showPrivacyDialog: MutableState<Boolean>,
    private val showServerSettings: MutableState<Boolean>,
    private val serverUrl: MutableState<String>
) {
    /**
     * Declared as an operator on a ColumnScope receiver so the caller can run it as content()
     * inside its own Column; that receiver supplies the vertical stacking that every
     * Spacer(height) here relies on.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Static badge text shown above the headings in both login modes.
        FitTrackBadge(text = "DPDP ACT 2023 COMPLIANT")
        
        Spacer(modifier = Modifier.height(10.dp))

        // Headings
        Text(
            text = "Welcome Back",
            color = textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Enter your verified WhatsApp number or credentials to access your workspace.",
            color = textMuted,
            fontSize = 13.sp,
            lineHeight = 18.sp
        )
        
        Spacer(modifier = Modifier.height(16.dp))

        // Login mode toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(inputBackground)
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // WhatsApp Mode Toggle Button
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (loginMode.value == "whatsapp") neonEmerald.copy(alpha = 0.2f) else Color.Transparent)
                    .clickable { loginMode.value = "whatsapp"; errorMessage.value = null; infoMessage.value = null }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Tapping this half sets loginMode to "whatsapp" and clears both error and info
                // messages, so a notice from the other mode does not linger. Its background, icon
                // tint, label colour and weight all test the same condition, so the highlight
                // always matches the selected mode.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.Phone,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = if (loginMode.value == "whatsapp") neonEmerald else textMuted
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "WhatsApp OTP",
                        color = if (loginMode.value == "whatsapp") neonEmerald else textMuted,
                        fontSize = 13.sp,
                        fontWeight = if (loginMode.value == "whatsapp") FontWeight.Bold else FontWeight.Normal
                    )
                }
            }

            // Email Mode Toggle Button
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (loginMode.value == "password") neonEmerald.copy(alpha = 0.2f) else Color.Transparent)
                    .clickable { loginMode.value = "password"; errorMessage.value = null; infoMessage.value = null }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // This half sets loginMode to "password" and clears both messages. If loginMode
                // ever held some other string, neither half would be highlighted, yet the inputs
                // below would still show the email branch, because that section only tests for
                // "whatsapp".
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = if (loginMode.value == "password") neonEmerald else textMuted
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Password",
                        color = if (loginMode.value == "password") neonEmerald else textMuted,
                        fontSize = 13.sp,
                        fontWeight = if (loginMode.value == "password") FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Error box, gold when access is paused, red otherwise
        errorMessage.value?.let { error ->
            val isSuspended = error.contains("paused", ignoreCase = true)
            // isSuspended is a case-insensitive substring test on the message text alone. "Your
            // access is PAUSED" gets the gold style, warning icon and contact button. "Invalid
            // code" gets the red style and the generic title. No other flag drives this choice.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isSuspended) accentGold.copy(alpha = 0.15f) else accentRed.copy(alpha = 0.15f))
                    .padding(14.dp)
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = if (isSuspended) Icons.Filled.Warning else Icons.Filled.ErrorOutline,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = if (isSuspended) accentGold else accentRed
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = if (isSuspended) "Account Access Paused" else "Sign In Notice",
                            color = if (isSuspended) accentGold else Color(0xFFFCA5A5),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    // The message is shown exactly as it was stored in errorMessage, below the
                    // title chosen by isSuspended.
                    Text(
                        text = error,
                        color = textPrimary,
                        fontSize = 13.sp,
                        lineHeight = 18.sp
                    )
                    
                    if (isSuspended) {
                        Spacer(modifier = Modifier.height(10.dp))
                        // LocalContext.current can only be read during composition, so it is taken
                        // here and captured by the click lambda rather than looked up inside
                        // onClick.
                        val context = LocalContext.current
                        // The click builds a text that embeds the error message and URL-encodes it
                        // as UTF-8, so spaces become "+" and characters such as "(" are
                        // percent-escaped in the query. It then fires ACTION_VIEW, which leaves
                        // the choice of the handling app to the system.
                        Button(
                            onClick = {
                                val msg = "Hi Coach Alex, my FitTrack account access is paused ($error). Please assist."
                                val encodedMsg = URLEncoder.encode(msg, "UTF-8")
                                val url = "https://wa.me/910000000000?text=$encodedMsg"
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                context.startActivity(intent)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF25D366)
                            )
                        ) {
                            Text(
                                text = "Contact Coach on WhatsApp",
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }
            // This spacer sits inside the let block, so the gap below the box disappears along
            // with it when there is no error. The info block below works the same way.
            Spacer(modifier = Modifier.height(14.dp))
        }

        // Info / Success Message
        infoMessage.value?.let { info ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(neonEmerald.copy(alpha = 0.15f))
                    .padding(12.dp)
            ) {
                // Info notices use a single emerald style whatever their text. Unlike errors,
                // there is no keyword test here.
                Text(
                    text = info,
                    color = neonEmerald,
                    fontSize = 13.sp
                )
            }
            Spacer(modifier = Modifier.height(14.dp))
        }

        // Inputs (WhatsApp mode vs Email mode)
        if (loginMode.value == "whatsapp") {
            // The phone field is disabled while isOtpSent is true, so the number cannot change
            // between sending a code and verifying it. Only the change-phone button below sets
            // isOtpSent back to false.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isOtpSent.value,
                label = { Text("WhatsApp Number") },
                placeholder = { Text("Registered WhatsApp number") },
                leadingIcon = { Icon(imageVector = Icons.Filled.Phone, contentDescription = null) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = inputBackground,
                    unfocusedContainerColor = inputBackground,
                    focusedBorderColor = neonEmerald,
                    unfocusedBorderColor = borderColor
                )
            )

            // The code field appears only after isOtpSent becomes true, which this class never
            // sets itself; it only hands the holder to sendWhatsAppCode.
            if (isOtpSent.value) {
                Spacer(modifier = Modifier.height(14.dp))
                // Input keeps only its digits, at most six of them. For example, pasting
                // "123 456\n" stores "123456".
                OutlinedTextField(
                    value = otpCode.value,
                    onValueChange = { otpCode.value = it.filter { c -> c.isDigit() }.take(6) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Verification Code") },
                    placeholder = { Text("6-digit code") },
                    leadingIcon = { Icon(imageVector = Icons.Filled.Lock, contentDescription = null) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedContainerColor = inputBackground,
                        unfocusedContainerColor = inputBackground,
                        focusedBorderColor = neonEmerald,
                        unfocusedBorderColor = borderColor
                    )
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // isBlank rejects both "" and "   ", but any other text is passed on as typed, with no
            // format check here. Both messages are cleared and isLoading is raised before the
            // launch, so the button shows its loading state at once and no stale notice remains.
            if (!isOtpSent.value) {
                FitTrackButton(
                    text = "Send WhatsApp Code",
                    isLoading = isLoading.value,
                    onClick = {
                        if (phone.value.isBlank()) {
                            errorMessage.value = "Please enter your registered WhatsApp phone number"
                        } else {
                            isLoading.value = true
                            errorMessage.value = null
                            infoMessage.value = null
                            // The holders, not their values, go to the launched call, so it can
                            // set isOtpSent, messages and isLoading when it finishes. This class
                            // never lowers isLoading itself on any path.
                            coroutineScope.launch {
                                sendWhatsAppCode(phone, isOtpSent, infoMessage, errorMessage, isLoading)
                            }
                        }
                    }
                )
            } else {
                // The length check is enough because the field keeps only digits. "12345" is
                // rejected here and "123456" is sent. Unlike the send step, infoMessage is not
                // cleared, so a notice from sending stays visible while verifying.
                FitTrackButton(
                    text = "Verify and Sign in",
                    isLoading = isLoading.value,
                    onClick = {
                        if (otpCode.value.length != 6) {
                            errorMessage.value = "Please enter the complete 6-digit verification code"
                        } else {
                            isLoading.value = true
                            errorMessage.value = null
                            coroutineScope.launch {
                                // onLoginSuccess is passed through untouched, so the decision to
                                // leave this screen rests with verifyOtp rather than with this
                                // button.
                                verifyOtp(onLoginSuccess, phone, otpCode, errorMessage, isLoading)
                            }
                        }
                    }
                )

                // The text button below returns to the send step. It re-enables the phone field,
                // drops the typed code so it is not reused with another number, and clears both
                // messages. It leaves phone as it is, so the old number stays in the field for
                // editing.
                Spacer(modifier = Modifier.height(10.dp))

                // Change Phone Button
                TextButton(
                    onClick = {
                        isOtpSent.value = false
                        otpCode.value = ""
                        infoMessage.value = null
                        errorMessage.value = null
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = "Use Different Phone / Wrong Number?",
                        color = textMuted,
                        fontSize = 12.5.sp
                    )
                }
            }
        } else {
            // Email mode
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") },
                leadingIcon = { Icon(imageVector = Icons.Filled.Email, contentDescription = null) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = inputBackground,
                    unfocusedContainerColor = inputBackground,
                    focusedBorderColor = neonEmerald,
                    unfocusedBorderColor = borderColor
                )
            )

            Spacer(modifier = Modifier.height(14.dp))

            // PasswordVisualTransformation only masks what is drawn; password.value always holds
            // the real text, in both the hidden and the shown state.
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                leadingIcon = { Icon(imageVector = Icons.Filled.Lock, contentDescription = null) },
                trailingIcon = {
                    IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                        // The icon shows the action a tap would take: VisibilityOff while the text
                        // is visible, Visibility while it is masked. passwordVisible lives in a
                        // holder, so the choice survives switching modes and back.
                        Icon(
                            imageVector = if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = "Toggle password visibility"
                        )
                    }
                },
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = inputBackground,
                    unfocusedContainerColor = inputBackground,
                    focusedBorderColor = neonEmerald,
                    unfocusedBorderColor = borderColor
                )
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Both fields must be non-blank, but the email is not checked for form here. "a" with
            // password "x" is passed on as it stands. Unlike the phone send step, only
            // errorMessage is cleared before launching, so any info notice stays on screen.
            FitTrackButton(
                text = "Sign in",
                isLoading = isLoading.value,
                onClick = {
                    if (email.value.isNotBlank() && password.value.isNotBlank()) {
                        isLoading.value = true
                        errorMessage.value = null
                        coroutineScope.launch {
                            // signIn gets the same holders and callback that verifyOtp gets on the
                            // phone path, so both branches end in the same onLoginSuccess.
                            signIn(onLoginSuccess, email, password, errorMessage, isLoading)
                        }
                    } else {
                        errorMessage.value = "Please enter email and password"
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(14.dp))

        // Legal & Compliance Links
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This notice and the links below are drawn in both login modes, after the inputs and
            // buttons.
            Text(
                text = "By signing in, you agree to our",
                color = textDim,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A tap only sets showTermsDialog to true. This class never sets it back to false
                // and draws no dialog, so the holder's owner decides what appears.
                Text(
                    text = "Terms of Service",
                    color = accentCyan,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable { showTermsDialog.value = true }
                )
                Text(
                    text = "  &  ",
                    color = textDim,
                    fontSize = 11.sp
                )
                // Same pattern for the privacy link, through showPrivacyDialog. The two flags are
                // separate, so both could be true at once as far as this code is concerned.
                Text(
                    text = "Privacy Policy (DPDP Act 2023)",
                    color = neonEmerald,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier.clickable { showPrivacyDialog.value = true }
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Link to the online privacy policy
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(darkBackground)
                    .clickable {
                        // The online policy opens through the injected UriHandler, whereas the
                        // contact button builds an Intent from LocalContext itself.
                        uriHandler.openUri("https://fittrack.example/legal/privacy-policy.html")
                    }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    tint = neonEmerald,
                    modifier = Modifier.size(12.dp)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "View Official DPDP Privacy Policy Online ↗",
                    color = neonEmerald,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        Spacer(modifier = Modifier.height(14.dp))

        // Server settings toggle
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showServerSettings.value = !showServerSettings.value }
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = textDim
            )
            Spacer(modifier = Modifier.width(6.dp))
            // Each tap inverts showServerSettings, and the label follows the new value, so the row
            // acts as a show/hide switch for the URL field below.
            Text(
                text = if (showServerSettings.value) "Hide Server Settings" else "Server API Settings (cPanel)",
                color = textDim,
                fontSize = 12.sp
            )
        }

        // Server URL field, saved on every change
        if (showServerSettings.value) {
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedTextField(
                value = serverUrl.value,
                onValueChange = {
                    serverUrl.value = it
                    SessionManager.saveBaseUrl(it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Server API URL") },
                placeholder = { Text("https://api.example/") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedContainerColor = inputBackground,
                    unfocusedContainerColor = inputBackground,
                    focusedBorderColor = neonEmerald,
                    unfocusedBorderColor = borderColor
                )
            )
        }
    }
}
