package ru.rentafen.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.startup.InitializationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would, with Robolectric as its host and the stub server as its backend:
 * `mvn -B test -Dtest=RunApp`. Prints the texts of the main screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class RunApp {
    @get:Rule(order = 0)
    val host = object : ExternalResource() {
        override fun before() {
            TestBackend.start()
            Robolectric.setupContentProvider(InitializationProvider::class.java, "ru.rentafen.app.androidx-startup")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showMainScreen() {
        compose.waitUntil(10_000) { TestBackend.log.readText().contains("chat/history") }
        compose.waitForIdle()
        println("Main screen:")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .forEach { println("  " + it.config[SemanticsProperties.Text].joinToString(" ")) }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png\nStub server log:\n" + TestBackend.log.readText())
    }
}
