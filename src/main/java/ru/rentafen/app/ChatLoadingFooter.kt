/*
 * Shows the waiting row while a reply is pending: a spinner beside a status line. The line is
 * picked from the shared photo state, so the photo message appears as long as the Base64 is still
 * set. The sender clears that state only after the reply, so the photo message lasts for the whole
 * wait.
 */
package ru.rentafen.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.rentafen.app.ui.theme.accentCyan
import ru.rentafen.app.ui.theme.textSecondary

// Индикатор ожидания ответа; с фото говорит, что репетитор его изучает
@Composable
internal fun ChatLoadingFooter(attachedImageBase64: MutableState<String?>) = Row(
    modifier = Modifier.padding(8.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(10.dp)
) {
    // No progress value is passed, so the indicator spins without end until the row leaves the
    // screen.
    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = accentCyan, strokeWidth = 2.dp)
    Text(
        if (attachedImageBase64.value != null) "РешИмба изучает фото..." else "РешИмба думает...",
        color = textSecondary,
        fontSize = 13.sp
    )
}
