package ru.rentafen.app

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult

class SpeechRecognizerDisposable(
    private val sr: SpeechRecognizer?
) : DisposableEffectResult {
    override fun dispose() {
        // Skips a null recognizer. Destroy errors are printed and never rethrown.
        try { sr?.destroy() } catch (e: Exception) { e.printStackTrace() }
    }
}
