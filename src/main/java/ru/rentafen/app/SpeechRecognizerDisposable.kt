/*
 * Releases a SpeechRecognizer when the owning DisposableEffect leaves composition; a null
 * recognizer is skipped, and any destroy exception is printed rather than rethrown.
 */
package ru.rentafen.app

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

class SpeechRecognizerDisposable(
    private val speechRecognizer: SpeechRecognizer?
) : DisposableEffectResult {
    override fun dispose() {
        try { speechRecognizer?.destroy() } catch (e: Exception) { e.printStackTrace() }
    }
}
