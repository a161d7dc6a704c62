/*
 * Serializable chat-send request body whose JSON keys are the snake_case property names.
 */
package ru.rentafen.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ChatSendReq(
    val device_uuid: String,
    val message: String,
    val subject: String = "Математика",
    val mode: String = "solve",
    val image_base64: String? = null
)
