/*
 * Serializable request body with the device UUID and an install source defaulting to "direct_apk".
 */
package ru.rentafen.app.network

import kotlinx.serialization.Serializable

@Serializable
data class AuthInitReq(
    val device_uuid: String,
    val source: String = "direct_apk"
)
