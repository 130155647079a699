/*
 * Keeps the login token, the user's profile fields and the API base URL in one preferences store
 * opened by init. init must run before any other call, because every accessor reads the lateinit
 * prefs. Role checks compare the stored role string. clearSession wipes the session keys but
 * leaves the saved base URL alone.
 */
package com.elmelix.app.data.api

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Gestisce il salvataggio sicuro del token JWT, delle informazioni base dell'utente
 * e della configurazione dell'URL di base dell'API in locale tramite EncryptedSharedPreferences.
 */
object SessionManager {
    private const val PREF_NAME = "elmelix_secure_session"
    private const val KEY_TOKEN = "jwt_token"
    private const val KEY_USER_EMAIL = "user_email"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_USER_ROLE = "user_role"
    private const val KEY_ORG_NAME = "org_name"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_BASE_URL = "api_base_url"

    private const val DEFAULT_BASE_URL = "https://fitness-backend.example/backend/"

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // If building the encrypted store throws, this falls back to the ordinary private
        // preferences file with the same name, so later calls still have a store.
        prefs = try {
            val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                PREF_NAME,
                masterKey,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Fallback a SharedPreferences normali se il crypto keystore fallisce
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }

    fun saveToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun getToken(): String? {
        return prefs.getString(KEY_TOKEN, null)
    }

    fun isLoggedIn(): Boolean {
        // A missing token and an empty string both count as logged out.
        return !getToken().isNullOrEmpty()
    }

    /**
     * A null orgName is stored as an empty string, so getOrganizationName cannot tell a missing
     * name from a blank one.
     */
    fun saveUserInfo(email: String, fullName: String, role: String = "user", orgName: String? = null, userId: Int = 0) {
        prefs.edit()
            .putString(KEY_USER_EMAIL, email)
            .putString(KEY_USER_NAME, fullName)
            .putString(KEY_USER_ROLE, role)
            .putString(KEY_ORG_NAME, orgName ?: "")
            .putInt(KEY_USER_ID, userId)
            .apply()
    }

    fun getUserEmail(): String = prefs.getString(KEY_USER_EMAIL, "") ?: ""

    fun getUserName(): String = prefs.getString(KEY_USER_NAME, "") ?: ""

    /**
     * Falls back to "user" when no role is stored, so isTrainer and isAdmin both return false
     * after clearSession.
     */
    fun getUserRole(): String = prefs.getString(KEY_USER_ROLE, "user") ?: "user"

    fun getOrganizationName(): String = prefs.getString(KEY_ORG_NAME, "") ?: ""

    fun getUserId(): Int = prefs.getInt(KEY_USER_ID, 0)

    fun isTrainer(): Boolean {
        return getUserRole() == "trainer"
    }

    fun isAdmin(): Boolean {
        return getUserRole() == "admin"
    }

    fun isTrainerOrAdmin(): Boolean {
        return isTrainer() || isAdmin()
    }

    fun saveBaseUrl(url: String) {
        val trimmed = url.trim()
        // Keeps exactly one trailing slash: input " abc " is trimmed to "abc" and saved as "abc/",
        // while "abc/" is saved unchanged.
        val sanitizedUrl = if (trimmed.endsWith("/")) trimmed else "$trimmed/"
        prefs.edit().putString(KEY_BASE_URL, sanitizedUrl).apply()
        // Runs after apply, whose in-memory update is immediate, so getBaseUrl already returns the
        // new value here.
        ApiClient.resetClient()
    }

    fun getBaseUrl(): String {
        return prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
    }

    fun clearSession() {
        // KEY_BASE_URL is not removed, so a custom server address survives logout.
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_USER_EMAIL)
            .remove(KEY_USER_NAME)
            .remove(KEY_USER_ROLE)
            .remove(KEY_ORG_NAME)
            .remove(KEY_USER_ID)
            .apply()
    }
}
