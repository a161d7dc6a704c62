package ru.rentafen.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Runs stubs/RentafenStub.java as a child process for the whole test run and points the app's
 * base-URL setting at it. The process lives in the system properties, shared by every sandbox.
 */
object TestBackend {
    val pushFile = File("target/push.json")
    val log = File("target/stub.log")
    val port: Int get() = System.getProperty("rentafen.test.port").toInt()

    fun start() {
        if (System.getProperty("rentafen.test.port") == null) {
            System.setProperty("rentafen.test.port", ServerSocket(0).use { it.localPort }.toString())
            System.setProperty("rentafen.api.url", "http://127.0.0.1:$port/")
            pushFile.writeText("""{"notifications":[]}""")
            log.writeText("")
        }
        if ((System.getProperties()["rentafen.test.stub"] as Process?)?.isAlive == true) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/RentafenStub.java", "$port", pushFile.path)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
            .start()
        System.getProperties()["rentafen.test.stub"] = process
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        awaitPort()
    }

    fun stop() {
        (System.getProperties().remove("rentafen.test.stub") as Process?)?.apply { destroy(); waitFor() }
    }

    /** STOP holds every answer until CONT. */
    fun signal(name: String) {
        val process = System.getProperties()["rentafen.test.stub"] as Process
        ProcessBuilder("kill", "-$name", "${process.pid()}").start().waitFor()
    }

    private fun awaitPort() {
        repeat(300) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("the stub server did not start, see ${log.path}")
    }
}

/** The host's part before MainActivity starts: the stub server and a test WorkManager. */
class AppHostRule : ExternalResource() {
    override fun before() {
        TestBackend.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ApplicationProvider.getApplicationContext(),
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    override fun after() = WorkManagerTestInitHelper.closeWorkDatabase()
}

/** MainActivity as the app starts it, with the steps a user takes on its screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val deviceUuid: String get() = compose.activity.getSharedPreferences("rentafen_prefs", 0).getString("device_uuid", null)!!

    /** Waits until the start-up calls are answered and handled. */
    fun awaitStartup() {
        awaitLog("GET chat/history $deviceUuid")
        Thread.sleep(200)
        compose.waitForIdle()
    }

    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    fun awaitLog(line: String) = waitFor { TestBackend.log.readText().contains(line) }

    fun awaitText(text: String) = waitFor { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("➤").performClick()
    }
}
