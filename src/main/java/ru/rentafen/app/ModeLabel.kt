package ru.rentafen.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Подпись кнопки режима
@Composable
internal fun ModeLabel(label: String) = Text(
    label,
    fontSize = 12.sp,
    fontWeight = FontWeight.SemiBold,
    maxLines = 1
)
