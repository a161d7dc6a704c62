/*
 * Fills a lazy row with one filter chip per answer mode and highlights the chip whose code equals
 * the shared selected mode. Clicks go to ModeSelectClick along with the warning flag, and the
 * "evil" code gets its own border and selected colors.
 */
package ru.rentafen.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.rentafen.app.ui.theme.accentCyan
import ru.rentafen.app.ui.theme.accentIndigo
import ru.rentafen.app.ui.theme.cosmicCardBorder
import ru.rentafen.app.ui.theme.textSecondary

internal class FilterChipRowContent(
    private val selectedMode: MutableState<String>,
    private val showEvilModeWarning: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Each pair is a code and a label: the code is compared with the state and passed to the
        // click handler, while the label is only displayed.
        val modes = listOf(
            "solve" to "✅ Решение",
            "hint" to "💡 Подсказка",
            "check" to "🔍 Проверка",
            "exam_prep" to "📝 Контрольные",
            "evil" to "👿 Злой режим"
        )
        // Selection is recomputed from the state on each composition, so one chip shows as
        // selected when the state holds a listed code, and none does otherwise.
        scope.items(modes) { (code, label) ->
            FilterChip(
                selected = selectedMode.value == code,
                onClick = {
                    ModeSelectClick(
                        modeCode = code,
                        selectedMode = selectedMode,
                        showEvilModeWarning = showEvilModeWarning
                    )()
                },
                label = { ModeLabel(label = label) },
                border = BorderStroke(1.dp, if (selectedMode.value == code) (if (code == "evil") Color(0xFFEF4444) else accentCyan) else cosmicCardBorder),
                colors = FilterChipDefaults.filterChipColors(
                    containerColor = cosmicCardBorder,
                    labelColor = textSecondary,
                    selectedContainerColor = if (code == "evil") Color(0xFFDC2626) else accentIndigo,
                    selectedLabelColor = Color.White
                )
            )
        }
    }
}
