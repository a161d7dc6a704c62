/*
 * Builds a click handler that opens the paywall sheet only while the subscription flag is false;
 * otherwise the tap does nothing.
 */
package ru.rentafen.app

import androidx.compose.runtime.MutableState

// Показывает пейволл, если подписка не активна
internal fun ShowPaywallOnClick(isSubscriptionActive: MutableState<Boolean>, showPaywallSheet: MutableState<Boolean>): () -> Unit {
    return {
        if (!isSubscriptionActive.value) {
            showPaywallSheet.value = true
        }
    }

}
