/*
 * Robolectric UI tests for photo and voice input, built on AppTest's compose rule and helpers.
 * Each test taps the real buttons and checks which intent or permission request the shadow
 * activity recorded. It then feeds a result back and checks the screen. The camera test also reads
 * the history straight from the server to see what was actually sent.
 */
package ru.rentafen.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * Native graphics mode makes Bitmap pixels and JPEG compression real, which the compress in
 * attachImage and the gallery decode both need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AttachmentTest : AppTest() {
    private val activity get() = shadowOf(compose.activity)
    private val photo get() = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    /**
     * Takes started activities one by one until one matches the action. Non-matching ones are used
     * up, and null comes back once none are left.
     */
    private fun started(action: String) = generateSequence { activity.nextStartedActivityForResult }.firstOrNull { it.intent.action == action }

    private fun takePhoto() {
        compose.onNodeWithText("📷").performClick()
        val camera = started(MediaStore.ACTION_IMAGE_CAPTURE)!!
        // TakePicturePreview reads the bitmap from the "data" extra, so the fake camera result
        // puts the photo there.
        activity.receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        compose.onNodeWithContentDescription("Фото задания").assertExists()
    }

    @Test
    fun cameraAsksFirstThenThePhotoGoesWithTheNextMessageOnly() {
        awaitStartup()
        compose.onNodeWithText("📷").performClick()
        // The first tap must only ask for CAMERA and start no camera, which the null check below
        // confirms.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), activity.lastRequestedPermission.requestedPermissions)
        assertNull(started(MediaStore.ACTION_IMAGE_CAPTURE))

        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        takePhoto()
        send("Что на фото?")
        // After the reply, the preview must be gone, so the photo went with this one message only.
        awaitText("JPEG.")
        compose.onNodeWithContentDescription("Фото задания").assertDoesNotExist()

        takePhoto()
        compose.onNodeWithText("✕ Убрать фото").performClick()
        compose.onNodeWithContentDescription("Фото задания").assertDoesNotExist()
        send("А теперь без фото")
        awaitText("«А теперь без фото»")
        // Nothing stored after the second message may contain "Фото:", which shows that the
        // removed photo was not sent.
        val history = URL("${System.getProperty("rentafen.api.url")}api/v1/chat/history?device_uuid=$deviceUuid").readText()
        assertFalse(history.substringAfter("А теперь без фото").contains("Фото:"))
    }

    @Test
    fun galleryPictureIsAttached() {
        val uri = Uri.parse("content://media/external/images/media/7")
        val jpeg = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // The JPEG bytes are registered for the URI so that openInputStream in the gallery
        // callback returns them.
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(jpeg))
        compose.onNodeWithText("🖼").performClick()
        val pick = started(Intent.ACTION_GET_CONTENT)!!
        assertEquals("image/*", pick.intent.type)
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.onNodeWithContentDescription("Фото задания").assertExists()
    }

    @Test
    fun voiceFillsTheInputAndTheRecognizerGoesWithTheScreen() {
        compose.onNodeWithText("🎤").performClick()
        // Without RECORD_AUDIO the first tap only requests it; the second tap, after the grant,
        // starts listening.
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), activity.lastRequestedPermission.requestedPermissions)
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        compose.onNodeWithText("🎤").performClick()
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        val results = Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("площадь круга", "площадь круглая"))
        }
        shadowOf(recognizer).triggerOnResults(results)
        // Of the two candidates, only the first lands in the input.
        compose.onNode(hasSetTextAction()).assertTextEquals("площадь круга")

        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertTrue(shadowOf(recognizer).isDestroyed)
    }
}
