/*
 * Builds a click handler that sends a first tap on evil mode to the warning card instead of
 * selecting it directly.
 */
package ru.rentafen.app

import androidx.compose.runtime.MutableState

// Выбор режима; перед включением злого режима показывается предупреждение
internal fun ModeSelectClick(modeCode: String, selectedMode: MutableState<String>, showEvilModeWarning: MutableState<Boolean>): () -> Unit {
    return {
        // A repeat tap while evil is already selected falls through and reassigns the same value.
        if (modeCode == "evil" && selectedMode.value != "evil") {
            showEvilModeWarning.value = true
        } else {
            selectedMode.value = modeCode
        }
    }

}
