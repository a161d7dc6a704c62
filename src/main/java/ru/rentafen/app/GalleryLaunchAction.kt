/*
 * Opens the content picker limited to image MIME types; any exception thrown while launching is
 * printed and swallowed instead of reaching the caller.
 */
package ru.rentafen.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class GalleryLaunchAction(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {

    override fun invoke() {
        try {
            galleryLauncher.launch("image/*")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
