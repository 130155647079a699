/*
 * Renders the submit button of a trainer's add-client form. It checks the form fields, sends a
 * create-member request through ApiClient and, on success, closes the dialog and calls refreshData
 * to reload the dashboard figures. Every form and dashboard value is a MutableState owned by the
 * caller, so writes here recompose the screen that holds them. isSubmitting disables the button
 * and changes its label while a request runs, and formError carries validation, server and
 * connection messages back to the form.
 */
package com.elmelix.app.ui.screens

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.elmelix.app.data.api.ApiClient
import com.elmelix.app.data.models.AdminRoutineItem
import com.elmelix.app.ui.theme.darkBackground
import com.elmelix.app.ui.theme.neonEmerald
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The dashboard states, from isLoading down to availableRoutines, are only forwarded to
 * refreshData after a client is created.
 */
internal class TrainerScreenCreateClientButton(
    private val coroutineScope: CoroutineScope,
    private val isSubmitting: MutableState<Boolean>,
    private val newFullName: MutableState<String>,
    private val newEmail: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val formError: MutableState<String?>,
    private val newCalories: MutableState<String>,
    private val newPhone: MutableState<String>,
    private val successMessage: MutableState<String?>,
    private val showAddClientDialog: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val totalMembers: MutableState<Int>,
    private val activeMembers: MutableState<Int>,
    private val foodLogsToday: MutableState<Int>,
    private val weightLogsToday: MutableState<Int>,
    private val membersList: MutableState<List<Map<String, Any>>>,
    private val availableRoutines: MutableState<List<AdminRoutineItem>>
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                if (newFullName.value.isBlank() || newEmail.value.isBlank() || newPassword.value.isBlank()) {
                    // Only name, email and password are checked, and no request is sent when one
                    // is blank; phone and calories may be left empty.
                    formError.value = "Name, email, and password are required"
                    return@Button
                }
                isSubmitting.value = true
                formError.value = null

                coroutineScope.launch {
                    try {
                        // Name, email and phone are trimmed, but the password is sent exactly as
                        // typed. A calorie entry that does not parse as an Int, such as "" or
                        // "2k", falls back to 2000.
                        val body = mapOf(
                            "full_name" to newFullName.value.trim(),
                            "email" to newEmail.value.trim(),
                            "password" to newPassword.value,
                            "phone" to newPhone.value.trim(),
                            "daily_calorie_target" to (newCalories.value.toIntOrNull() ?: 2000)
                        )
                        val resp = ApiClient.getApi().createMember(body)
                        // Both conditions must hold, so an HTTP 200 whose body is null or has
                        // success false still goes to the error branch.
                        if (resp.isSuccessful && resp.body()?.success == true) {
                            // This message uses the untrimmed name, while the request sent the
                            // trimmed one.
                            successMessage.value = "Client '${newFullName.value}' created successfully!"
                            showAddClientDialog.value = false
                            refreshData(
                                coroutineScope = coroutineScope,
                                isLoading = isLoading,
                                errorMessage = errorMessage,
                                totalMembers = totalMembers,
                                activeMembers = activeMembers,
                                foodLogsToday = foodLogsToday,
                                weightLogsToday = weightLogsToday,
                                membersList = membersList,
                                availableRoutines = availableRoutines
                            )
                        } else {
                            // Server-supplied error text takes priority over the generic message.
                            formError.value = resp.body()?.error ?: "Failed to create client"
                        }
                    } catch (e: Exception) {
                        formError.value = e.localizedMessage ?: "Connection error"
                    } finally {
                        // Runs on every exit from the try, including exceptions, so the button is
                        // re-enabled.
                        isSubmitting.value = false
                    }
                }
            },
            enabled = !isSubmitting.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = neonEmerald,
                contentColor = darkBackground
            )
        ) {
            Text(if (isSubmitting.value) "Creating..." else "Create Client")
        }
    }
}
