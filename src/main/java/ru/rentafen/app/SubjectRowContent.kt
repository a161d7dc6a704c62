/*
 * Fills a lazy row with a fixed list of subject chips that share one selected-subject state;
 * tapping a chip writes its label into that state, and each chip restyles by comparing against it.
 */
package ru.rentafen.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.rentafen.app.ui.theme.accentCyan
import ru.rentafen.app.ui.theme.cosmicCardBorder
import ru.rentafen.app.ui.theme.textSecondary

internal class SubjectRowContent(
    private val selectedSubject: MutableState<String>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Each label is also its stored value, so renaming one here changes both what is written
        // to the state and which chip matches it.
        scope.items(
            listOf(
                "Математика",
                "Геометрия",
                "ИТ и Инфо",
                "Физика",
                "Химия",
                "Иностр. язык",
                "История",
                "Биология",
                "Литература",
                "География"
            )
        ) { s ->
            val sel = selectedSubject.value == s
            // If the state holds a subject not in this list, no chip is selected. The selected
            // chip gets bold cyan text, a cyan border and the card-border fill; the others get a
            // transparent fill and a border at 0.4 alpha.
            AssistChip(
                onClick = { selectedSubject.value = s },
                label = {
                    Text(
                        text = s,
                        color = if (sel) accentCyan else textSecondary,
                        fontSize = 11.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
                    )
                },
                border = BorderStroke(1.dp, if (sel) accentCyan else cosmicCardBorder.copy(alpha = 0.4f)),
                colors = AssistChipDefaults.assistChipColors(containerColor = if (sel) cosmicCardBorder else Color.Transparent)
            )
        }
    }
}
