/*
 * Removes the attached image by nulling both its bitmap and its Base64 form together, so neither
 * is left without the other.
 */
package ru.rentafen.app

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal class ClearAttachmentAction(
    private val attachedImageBitmap: MutableState<Bitmap?>,
    private val attachedImageBase64: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        attachedImageBitmap.value = null
        attachedImageBase64.value = null
    }
}
