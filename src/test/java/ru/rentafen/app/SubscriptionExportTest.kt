package ru.rentafen.app

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SubscriptionExportTest : AppTest() {
    private fun openedLink(button: String): String {
        compose.onNodeWithText(button).performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun unpaidOpensPaywallWithBotLinks() {
        awaitStartup()
        compose.onNodeWithText("⭐ Оформить PRO").performClick()
        assertTrue(openedLink("Привязать устройство в боте").endsWith("start=bind_$deviceUuid"))
        assertTrue(openedLink("Пригласить друга").endsWith("start=ref_$deviceUuid"))
        Espresso.pressBack()
        compose.onNodeWithText("Пригласить друга").assertDoesNotExist()
    }

    @Test
    fun paidKeepsPaywallClosed() {
        awaitStartup()
        TestBackend.stop()
        val paid = HttpServer.create(InetSocketAddress("127.0.0.1", TestBackend.port), 0)
        paid.createContext("/") { ex ->
            val body = if (ex.requestURI.path.endsWith("user/status")) """{"subscription_active":true}""" else """{"messages":[]}"""
            ex.sendResponseHeaders(200, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        paid.start()
        try {
            compose.activityRule.scenario.recreate()
            awaitText("💎 PRO")
            compose.onNodeWithText("💎 PRO").performClick()
            compose.onNodeWithText("Привязать устройство в боте").assertDoesNotExist()
        } finally {
            paid.stop(0)
            TestBackend.start()
        }
    }

    @Test
    fun exportSavesTheLatestReplyAsDocx() {
        awaitStartup()
        val logBefore = TestBackend.log.readText().length
        compose.onNodeWithText("📄 Экспорт").performClick()
        assertEquals("Пока нечего экспортировать", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Геометрия").performClick()
        send("Кто основал Петербург?")
        awaitText("задание: «Кто основал Петербург?»")
        assertFalse(TestBackend.log.readText().substring(logBefore).contains("export/file"))
        compose.onNodeWithText("📄 Экспорт").performClick()
        waitFor { ShadowToast.getTextOfLatestToast().startsWith("Сохранено: ") }

        val name = ShadowToast.getTextOfLatestToast().removePrefix("Сохранено: ")
        val file = compose.activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.resolve(name)
        val document = ZipFile(file).use { zip -> zip.getInputStream(zip.getEntry("word/document.xml")).reader().readText() }
        assertTrue(document.contains(">Геометрия<"))
        assertTrue(document.contains("Предмет: Геометрия, режим: solve, задание: «Кто основал Петербург?»"))
    }
}
