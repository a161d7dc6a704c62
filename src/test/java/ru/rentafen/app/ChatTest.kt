/*
 * Robolectric chat tests against TestBackend. They check that whitespace-only input is ignored and
 * that replies carry the chosen subject and mode. They also check that history returns after
 * recreation, that the offline engine answers when the server is down, and that evil mode needs
 * confirmation.
 */
package ru.rentafen.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Test

class ChatTest : AppTest() {
    private val greeting = "Привет! Я РешИмба, твой ИИ-репетитор."

    @Test
    fun replyComesFromServerAndHistoryComesBack() {
        awaitStartup()
        send("   ")
        compose.onNodeWithText(greeting).assertExists()

        compose.onNodeWithText("Физика").performClick()
        compose.onNodeWithText("💡 Подсказка").performClick()
        // Between STOP and CONT, the user bubble and the thinking row are expected on screen, so
        // the reply is held back there.
        TestBackend.signal("STOP")
        send("  Что такое сила трения?  ")
        compose.onNodeWithText("Что такое сила трения?").assertExists()
        compose.onNodeWithText("РешИмба думает...").assertExists()
        TestBackend.signal("CONT")
        awaitText("Предмет: Физика, режим: hint, задание: «Что такое сила трения?»")

        // Recreating the activity drops remembered state, so the messages seen afterwards come
        // from the startup history load.
        compose.activityRule.scenario.recreate()
        awaitText("Предмет: Физика, режим: hint")
        compose.onNodeWithText("Что такое сила трения?").assertExists()
    }

    @Test
    fun unreachableServerIsAnsweredOffline() {
        awaitStartup()
        // With the backend stopped, every send takes the offline path; finally restarts it so
        // later tests have a server.
        TestBackend.stop()
        try {
            send("2x+3=7")
            awaitText("x = 2")
            send("2+2")
            awaitText("2.0 + 2.0 = 4")
        } finally {
            TestBackend.start()
        }
    }

    @Test
    fun evilModeNeedsConfirmation() {
        awaitStartup()
        compose.onNodeWithText("🔍 Проверка").performClick()
        compose.onNodeWithText("👿 Злой режим").performClick()
        compose.onNodeWithText("Я передумал(а), бэ").performClick()
        compose.onNodeWithText("⚠️ ВНИМАНИЕ! ЗЛОЙ РЕЖИМ!").assertDoesNotExist()
        // Backing out must leave the earlier "Проверка" mode selected.
        compose.onNodeWithText("🔍 Проверка").assertIsSelected()

        compose.onNodeWithText("👿 Злой режим").performClick()
        compose.onNodeWithText("Я ПОНИМАЮ РИСКИ. ВПЕРЕД!").performClick()
        compose.onNodeWithText("👿 Злой режим").assertIsSelected()
        send("Реши задачу про два поезда")
        awaitText("режим: evil")
    }
}
