package ru.rentafen.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.rentafen.app.ui.theme.textPrimary

// Текст одного сообщения в пузыре чата
@Composable
internal fun MessageBubbleContent(msg: ChatMessageItem) = Text(
    msg.text,
    modifier = Modifier.padding(12.dp),
    color = textPrimary,
    fontSize = 14.sp
)
