/*
 * Takes no parameters and reads no state, so it looks the same every time it is drawn. The column
 * is centred horizontally, and its 40 dp top padding keeps it clear of the rows above.
 */
package ru.rentafen.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.rentafen.app.ui.theme.textPrimary
import ru.rentafen.app.ui.theme.textSecondary

// Заглушка пустого чата: аватар репетитора и приветствие
@Composable
internal fun EmptyChatPlaceholder() = Column(
    modifier = Modifier.fillMaxWidth().padding(top = 40.dp),
    horizontalAlignment = Alignment.CenterHorizontally
) {
    // The content description gives screen readers the tutor's name in place of the image.
    Image(painterResource(R.drawable.robot_avatar), contentDescription = "РешИмба", modifier = Modifier.size(96.dp))
    Spacer(Modifier.height(12.dp))
    // ChatTest matches this greeting word for word, so changing it breaks that test.
    Text("Привет! Я РешИмба, твой ИИ-репетитор.", color = textPrimary, fontSize = 16.sp)
    // Column alignment centres only the text box, so TextAlign.Center is what centres the lines of
    // this longer hint when it wraps.
    Text(
        "Выбери предмет и режим, напиши задание или пришли его фото.",
        color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center
    )
}
