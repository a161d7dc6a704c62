/*
 * Serializable export request body; only text lacks a default value.
 */
package ru.rentafen.app.network

import kotlinx.serialization.Serializable

@Serializable
data class ExportFileReq(
    val subject: String = "Математика",
    val text: String,
    val format: String = "docx"
)
