/*
 * Defines the app's dark palette and maps it onto a Material 3 dark scheme. Material components
 * get the colors through the scheme, while custom text uses the constants directly.
 */
package ru.rentafen.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val cosmicBg = Color(0xFF0B1020)
val cosmicCardBg = Color(0xFF151B2E)
val cosmicCardBorder = Color(0xFF2A3350)
val accentCyan = Color(0xFF22D3EE)
val accentIndigo = Color(0xFF6366F1)
val textPrimary = Color(0xFFF1F5F9)
val textSecondary = Color(0xFF94A3B8)

/**
 * There is no light scheme, so the dark one applies whatever the system setting is.
 */
@Composable
fun RentaFenTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = darkColorScheme(
        primary = accentIndigo,
        secondary = accentCyan,
        background = cosmicBg,
        surface = cosmicCardBg,
        onBackground = textPrimary,
        onSurface = textPrimary,
        outline = cosmicCardBorder
    ),
    content = content
)
