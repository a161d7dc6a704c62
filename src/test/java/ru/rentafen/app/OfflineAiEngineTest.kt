/*
 * Plain JUnit tests that call OfflineAiEngine.generateResponse directly with "Математика" and
 * check marker phrases in the text, not whole answers. They cover spotting follow-ups from
 * history, the equation and arithmetic branches, and how each mode shapes the answer.
 */
package ru.rentafen.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.rentafen.app.data.OfflineAiEngine

class OfflineAiEngineTest {
    /**
     * History defaults to empty, so a question counts as new unless a test passes earlier
     * messages.
     */
    private fun solve(question: String, mode: String = "solve", history: List<ChatMessageItem> = emptyList()) =
        OfflineAiEngine.generateResponse("Математика", mode, question, history)

    @Test
    fun followUpNeedsATutorReplyAndAShortInputOrAKeyword() {
        val history = listOf(ChatMessageItem(true, "2x+3=7"), ChatMessageItem(false, "4. **Ответ:** x = 2"))
        // A short question after a tutor reply counts as a follow-up, and the explanation quotes
        // the earlier user task.
        val shortQuestion = solve("почему?", history = history + ChatMessageItem(true, "почему?"))
        assertTrue(shortQuestion.contains("Разъяснение к предыдущему шагу"))
        assertTrue(shortQuestion.contains("«2x+3=7»"))
        assertTrue(solve("Объясни ещё раз второй шаг решения", history = history).contains("Разъяснение"))
        // A long new task is not treated as a follow-up, even with the same history.
        assertFalse(solve("Найдите площадь треугольника со сторонами 3 и 4", history = history).contains("Разъяснение"))
        assertTrue(solve("2+2").contains("= 4"))
    }

    @Test
    fun eachMathBranchComputesItsAnswer() {
        assertTrue(solve("2x + 3 = 7").contains("x = 2"))
        assertTrue(solve("-x=5").contains("x = -5"))
        assertTrue(solve("sqrt(16)").contains("= 4"))
        assertTrue(solve("20 % от 50").contains("= 10"))
        assertTrue(solve("2^10").contains("= 1024"))
        // Operands appear in decimal form and the result as a whole number, as in "× 6.0 = 42".
        assertTrue(solve("7*6").contains("× 6.0 = 42"))
        // Division by zero must give no computed result; the engine falls back to its general
        // breakdown.
        val divisionByZero = solve("5/0")
        assertFalse(divisionByZero.contains("Вычисление выражения"))
        assertTrue(divisionByZero.contains("Подробный разбор решения"))
    }

    @Test
    fun modesShapeTheAnswer() {
        val hint = solve("2x+3=7", "hint")
        assertTrue(hint.contains("Наводящая подсказка"))
        // A hint must not give away the answer, while check mode includes it.
        assertFalse(hint.contains("x = 2"))
        val check = solve("2x+3=7", "check")
        assertTrue(check.contains("Результат проверки") && check.contains("x = 2"))
        assertTrue(solve("Расскажи про дроби", "unknown").contains("Подробный разбор решения"))
        assertTrue(solve("Расскажи про дроби", "exam_prep").contains("Вариант контрольной работы"))
    }
}
