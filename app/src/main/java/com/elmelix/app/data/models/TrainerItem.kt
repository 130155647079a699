/*
 * A user record whose role defaults to trainer, with Gson mapping keys such as full_name and
 * client_count onto camelCase properties.
 */
package com.elmelix.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only id, email and fullName have no defaults, so every Kotlin constructor call must supply them.
 */
data class TrainerItem(
    val id: Int,
    val uuid: String? = null,
    val email: String,
    @SerializedName("full_name") val fullName: String,
    val phone: String? = null,
    val role: String = "trainer",
    @SerializedName("organization_name") val organizationName: String? = null,
    @SerializedName("client_count") val clientCount: Int = 0,
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("created_at") val createdAt: String? = null
)
