package com.elmelix.app.data.api

import com.elmelix.app.data.models.ApiResponse
import com.elmelix.app.data.models.AuthResponse
import org.json.JSONObject
import retrofit2.Response

/**
 * Precedence: JSON "error", then JSON "message", then a short plain-text body, then the parsed
 * body's fields, and finally defaultMessage. Reading the error body consumes it, so it cannot be
 * read again afterwards.
 */
fun <T> Response<T>.getErrorMessage(defaultMessage: String): String {
    // 1. Try to parse the raw error body
    val errorBodyStr = try {
        errorBody()?.string()
    } catch (e: Exception) {
        null
    }
    if (!errorBodyStr.isNullOrBlank()) {
        try {
            val json = JSONObject(errorBodyStr)
            if (json.has("error")) {
                val errStr = json.optString("error")
                // optString turns a JSON null into the text "null", hence the extra check.
                if (errStr.isNotBlank() && errStr != "null") return errStr
            }
            if (json.has("message")) {
                val msgStr = json.optString("message")
                if (msgStr.isNotBlank() && msgStr != "null") return msgStr
            }
        } catch (e: Exception) {
            // Not JSON: use short plain-text bodies, but skip HTML error pages
            if (errorBodyStr.length < 250 && !errorBodyStr.contains("<html", ignoreCase = true)) {
                return errorBodyStr.trim()
            }
        }
    }

    // 2. Fall back to the error/message fields of the parsed body
    body()?.let {
        // Retrofit fills body() only for successful responses, so this step covers 2xx replies
        // that still carry an error.
        if (it is ApiResponse) {
            if (!it.error.isNullOrBlank()) return it.error
            if (!it.message.isNullOrBlank()) return it.message
        }
        if (it is AuthResponse) {
            if (!it.error.isNullOrBlank()) return it.error
            if (!it.message.isNullOrBlank()) return it.message
        }
    }

    // 3. Fall back to the given default message
    return defaultMessage
}
