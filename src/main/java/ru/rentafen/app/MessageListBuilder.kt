/*
 * Rebuilds the chat's lazy list from three shared Compose states each time it is called with a
 * LazyListScope. Items are added in a fixed order: an optional placeholder, one card per message,
 * then an optional loading footer.
 */
package ru.rentafen.app

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.rentafen.app.ui.theme.accentIndigo
import ru.rentafen.app.ui.theme.cosmicCardBg
import ru.rentafen.app.ui.theme.cosmicCardBorder

/**
 * Наполняет список чата: заглушка при пустом чате, сообщения и индикатор загрузки.
 */
internal class MessageListBuilder(
    private val messages: MutableState<List<ChatMessageItem>>,
    private val isLoading: MutableState<Boolean>,
    private val attachedImageBase64: MutableState<String?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The placeholder shows only for an empty list, and a loading footer can still follow it.
        if (messages.value.isEmpty()) {
            scope.item {
                EmptyChatPlaceholder()
            }
        }
        scope.items(messages.value) { msg ->
            val shape = RoundedCornerShape(14.dp)
            // User messages align to the end and others to the start; each card is at most 290 dp
            // wide.
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (msg.isUser) Alignment.CenterEnd else Alignment.CenterStart) {
                Card(
                    modifier = Modifier
                        .widthIn(max = 290.dp)
                        .border(width = if (msg.isUser) 0.dp else 1.dp, color = cosmicCardBorder, shape = shape),
                    shape = shape,
                    colors = CardDefaults.cardColors(containerColor = if (msg.isUser) accentIndigo else cosmicCardBg)
                ) {
                    MessageBubbleContent(msg)
                }
            }
        }
        // Added last so the footer sits below every message; it gets the attachment state object,
        // not its current value.
        if (isLoading.value) {
            scope.item {
                ChatLoadingFooter(attachedImageBase64)
            }
        }
    }
}
