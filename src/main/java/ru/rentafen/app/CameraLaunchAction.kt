/*
 * Opens the camera to capture a bitmap if camera permission is already granted, and otherwise
 * requests that permission instead; the object works as a plain no-argument callback.
 */
package ru.rentafen.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.content.ContextCompat

internal class CameraLaunchAction(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) : () -> Unit {

    override fun invoke() {
        // Permission is checked on every invocation, so a grant made between calls takes effect on
        // the next call.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                // This launcher takes no input, hence null; any exception from launching is
                // printed and swallowed rather than thrown.
                cameraLauncher.launch(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }
}
