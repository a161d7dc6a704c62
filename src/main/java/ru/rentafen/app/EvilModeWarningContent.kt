/*
 * Renders the confirmation card shown before switching to evil mode, and shares two MutableState
 * holders with its caller. The card's buttons decide both the chosen mode and whether the card
 * stays visible. It pairs with ModeSelectClick: that handler raises showEvilModeWarning instead of
 * selecting evil, and this card is where the selection is committed or abandoned.
 */
package ru.rentafen.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.rentafen.app.ui.theme.cosmicCardBorder
import ru.rentafen.app.ui.theme.textSecondary

// Содержимое карточки с предупреждением о злом режиме
@Composable
fun EvilModeWarningContent(
    selectedMode: MutableState<String>,
    showEvilModeWarning: MutableState<Boolean>
) = Column(
    modifier = Modifier
        .padding(20.dp)
        .fillMaxWidth(),
    horizontalAlignment = Alignment.CenterHorizontally
) {
    // The heading is set larger and bold over the 12sp body text so the warning stands out.
    Text("⚠️ ВНИМАНИЕ! ЗЛОЙ РЕЖИМ!", color = Color(0xFFEF4444), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(10.dp))
    Text(
        "В этом режиме «РешИмба» превращается в крайне агрессивного, саркастичного и грубого препода.\n\nОн будет прожаривать тебя за ошибки («валенок», «балбес», «ты что совсем тупенький?»).\n\nПрямой нецензурный мат запрещен, но пощады не будет!",
        color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(18.dp))
    // Confirming writes the literal "evil", which must match the code ModeSelectClick compares
    // against; otherwise a later tap on that mode would raise the warning again. Clearing the flag
    // closes the card.
    Button(
        onClick = {
            selectedMode.value = "evil"
            showEvilModeWarning.value = false
        },
        modifier = Modifier.fillMaxWidth().height(46.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626))
    ) { Text("Я ПОНИМАЮ РИСКИ. ВПЕРЕД!") }
    Spacer(Modifier.height(8.dp))
    // Cancelling clears only the flag, so selectedMode keeps whatever mode was active before the
    // warning opened.
    OutlinedButton(
        onClick = { showEvilModeWarning.value = false },
        modifier = Modifier.fillMaxWidth().height(42.dp),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, cosmicCardBorder)
    ) { Text("Я передумал(а), бэ") }
}
