/*
 * Invoking it hides the paywall sheet by writing false to the shared visibility state.
 */
package ru.rentafen.app

import androidx.compose.runtime.MutableState

internal class ClosePaywallSheet(
    private val showPaywallSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPaywallSheet.value = false
    }
}
