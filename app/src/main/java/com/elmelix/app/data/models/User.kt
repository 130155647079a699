/*
 * Holds one user record for Gson, mapping snake_case JSON keys onto camelCase properties through
 * SerializedName annotations.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only uuid, phone, createdBy and organizationName may be null; the last two default to null when
 * left out of a constructor call.
 */
data class User(
    val id: Int,
    val uuid: String?,
    val email: String,
    @SerializedName("full_name") val fullName: String,
    val phone: String?,
    val role: String,
    @SerializedName("created_by") val createdBy: Int? = null,
    @SerializedName("organization_name") val organizationName: String? = null,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("must_change_password") val mustChangePassword: Boolean
)
