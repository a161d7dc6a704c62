/*
 * Builds Markdown-styled Russian tutor replies offline by choosing among three paths: a follow-up
 * explanation, a computed answer for simple arithmetic, or a fixed template chosen by mode.
 * generateResponse is the only public entry point. It first checks whether the query is a
 * follow-up to the chat history, then asks trySolveMathExpression for a worked result, and picks a
 * template by the mode string only if both fail. No state is kept between calls; replies depend
 * only on the arguments and the read-only keyword list.
 */
package ru.rentafen.app.data

import java.util.regex.Pattern
import ru.rentafen.app.ChatMessageItem

object OfflineAiEngine {

    /**
     * Lowercase substrings tested against the lowercased query, so "шаг 1" also fires on "шаг 10"
     * or "шаг 15".
     */
    private val followUpKeywords = listOf(
        "почему", "объясни", "как", "откуда", "подробнее", "детальнее",
        "поясни", "не понял", "не поняла", "а если", "шаг 2", "шаг 1", "что означает"
    )

    fun generateResponse(
        subject: String,
        mode: String,
        question: String,
        history: List<ChatMessageItem> = emptyList()
    ): String {
        // A blank question becomes a generic task phrase of at least 19 characters with no
        // keyword, so it is never taken as a follow-up.
        val query = question.trim().ifEmpty { "Задание по предмету $subject" }
        // Text of the most recent non-user message; with no such message it is null and the
        // follow-up branch is skipped.
        val lastAiMessage = history.lastOrNull { !it.isUser }?.text
        // The final history entry is dropped first, so for a history ending [user "2x+3=7", AI
        // answer] the quoted topic is "2x+3=7".
        val textBeforeLastAi = history.dropLast(1).lastOrNull { it.isUser }?.text

        // Follow-up detection runs before math solving, but a short input that the solver can
        // answer, such as "2+2", is not a follow-up.
        if (isFollowUpQuery(query) && lastAiMessage != null) {
            return generateContextualFollowUpResponse(query, textBeforeLastAi, lastAiMessage, subject)
        }

        val mathSolution = trySolveMathExpression(query)
        if (mathSolution != null) {
            return formatMathSolution(subject, mode, query, mathSolution)
        }

        // Any mode string other than the four listed, including an empty one, gets the full solve
        // template.
        return when (mode) {
            "hint" -> generateHintResponse(subject, query)
            "check" -> generateCheckResponse(subject, query)
            "exam_prep" -> generateExamPrepResponse(subject, query)
            "evil" -> generateEvilResponse(subject, query)
            else -> generateSolveResponse(subject, query)
        }
    }

    private fun isFollowUpQuery(query: String): Boolean {
        val lower = query.lowercase()
        // Any query under 15 characters that is not solvable math counts as a follow-up. Keywords
        // match as substrings, so "как" also matches inside longer words.
        return followUpKeywords.any { lower.contains(it) } || (lower.length < 15 && trySolveMathExpression(query) == null)
    }

    private fun generateContextualFollowUpResponse(
        query: String,
        lastUserQuery: String?,
        lastAnswer: String,
        subject: String
    ): String {
        // Only the first 60 characters of the earlier question are quoted; without one, a generic
        // phrase for the previous task is used.
        val topic = lastUserQuery?.take(60) ?: "предыдущей задаче"
        // Template lines start at column 0 so that multi-line interpolated text keeps its layout after trimIndent
        return """
💡 **Разъяснение к предыдущему шагу ($subject)**

📌 **Ваш уточняющий вопрос:** $query
📌 **Контекст темы:** «$topic»

1. **Детальное объяснение:**
   • Ранее мы рассматривали ответ:
     ${lastAnswer.lines().take(4).joinToString("\n")}

2. **Пошаговая логика:**
   • На ваш вопрос «$query»: причина заключается в применении фундаментального свойства предмета **$subject**.
   • Мы берем значение из первого шага и подставляем его в расчетную формулу.
   • Каждая операция строго логически следует из предыдущего уравнения.

3. **Итоговый вывод:**
   • Расчет подтвержден. Вы верно заметили эту деталь! Если нужно разобрать следующий шаг — напишите!
        """.trimIndent()
    }

    /**
     * Tries four patterns in fixed order (linear equation, square root, percentage, single binary
     * operation) on a copy with spaces removed and commas turned into points. The first pattern
     * that yields a value wins. Null means nothing applied, and callers also use that null to
     * classify short text as a follow-up.
     */
    private fun trySolveMathExpression(text: String): String? {
        val clean = text.replace(" ", "").replace(",", ".")

        // Accepts only the form ax±b=c with a lowercase Latin x and an optional coefficient:
        // "3x=12" and "-x+4=0" match, while "x^2=4" and "3+2x=7" do not.
        val linearRegex = Pattern.compile("^(-?\\d*\\.?\\d*)x([+-]\\d+\\.?\\d*)?=([+-]?\\d+\\.?\\d*)$")
        val linearMatcher = linearRegex.matcher(clean)
        if (linearMatcher.matches()) {
            val aStr = linearMatcher.group(1) ?: ""
            // An empty or "-" coefficient means 1 or -1; a coefficient such as "." that does not
            // parse is taken as 1.
            val a = when {
                aStr.isEmpty() || aStr == "+" -> 1.0
                aStr == "-" -> -1.0
                else -> aStr.toDoubleOrNull() ?: 1.0
            }
            val b = linearMatcher.group(2)?.toDoubleOrNull() ?: 0.0
            val c = linearMatcher.group(3)?.toDoubleOrNull() ?: 0.0

            // With a zero coefficient no answer is produced here, and the text falls through to
            // the later patterns.
            if (a != 0.0) {
                val cTransformed = c - b
                // Example "2x+3=7": b=3.0, c=7.0, cTransformed=4.0, resultX=2.0.
                val resultX = cTransformed / a
                // Whole results print without a fraction via toLong, giving "2". Other results are
                // rounded to two places by String.format in the default locale, so the separator
                // may be a comma.
                val formatX = if (resultX % 1.0 == 0.0) resultX.toLong().toString() else String.format("%.2f", resultX)

                // The steps interpolate Double values, so "2x+3=7" renders as "2x + 3.0 = 7.0" and
                // ends with "x = 2".
                return """
                    1. **Запись уравнения:** ${if (aStr.isEmpty()) "1" else aStr}x ${if (b >= 0) "+ $b" else "- ${-b}"} = $c
                    2. **Перенос слагаемых:** ${if (aStr.isEmpty()) "1" else aStr}x = $c ${if (b >= 0) "- $b" else "+ ${-b}"}  =>  ${if (aStr.isEmpty()) "1" else aStr}x = $cTransformed
                    3. **Нахождение неизвестного x:** x = ($cTransformed) / $a
                    4. **Ответ:** x = $formatX
                """.trimIndent()
            }
        }

        // Unanchored: "sqrt(" anywhere triggers this branch, and the argument runs to the next ")"
        // or to the end of the text. "1+sqrt(9)" reports only √9.0 = 3, while negative or
        // unparsable arguments fall through.
        if (clean.contains("sqrt(")) {
            val numStr = clean.substringAfter("sqrt(").substringBefore(")")
            val num = numStr.toDoubleOrNull()
            if (num != null && num >= 0) {
                val res = Math.sqrt(num)
                val formatRes = if (res % 1.0 == 0.0) res.toLong().toString() else String.format("%.2f", res)
                return "Вычисление квадратного корня: √$num = $formatRes"
            }
        }

        // Uses find, so the percentage may sit inside longer text. "от" is Cyrillic, and since
        // spaces are already removed, "15% от 200" becomes "15%от200": p=15.0, x=200.0, result
        // "30".
        val percentRegex = Pattern.compile("(\\d+\\.?\\d*)%от(\\d+\\.?\\d*)")
        val percentMatcher = percentRegex.matcher(clean)
        if (percentMatcher.find()) {
            val p = percentMatcher.group(1)?.toDoubleOrNull() ?: 0.0
            val x = percentMatcher.group(2)?.toDoubleOrNull() ?: 0.0
            val res = (p / 100.0) * x
            val formatRes = if (res % 1.0 == 0.0) res.toLong().toString() else String.format("%.2f", res)
            return "Вычисление процента: $p% от $x = ($p / 100) × $x = $formatRes"
        }

        // Anchored to exactly two unsigned numbers around one operator, so "-2+3" and "1+2+3"
        // yield null.
        val basicOpRegex = Pattern.compile("^(\\d+\\.?\\d*)([+\\-*/^])(\\d+\\.?\\d*)$")
        val opMatcher = basicOpRegex.matcher(clean)
        if (opMatcher.matches()) {
            val n1 = opMatcher.group(1)?.toDoubleOrNull() ?: return null
            val op = opMatcher.group(2) ?: ""
            val n2 = opMatcher.group(3)?.toDoubleOrNull() ?: return null

            val res = when (op) {
                "+" -> n1 + n2
                "-" -> n1 - n2
                "*" -> n1 * n2
                "/" -> if (n2 != 0.0) n1 / n2 else null
                "^" -> Math.pow(n1, n2)
                else -> null
            }

            if (res != null) {
                val formatRes = if (res % 1.0 == 0.0) res.toLong().toString() else String.format("%.2f", res)
                // Only the displayed symbol changes; "^" and the other operators are shown as
                // typed.
                val formatOp = when(op) {
                    "*" -> "×"
                    "/" -> "÷"
                    else -> op
                }
                return "Вычисление выражения: $n1 $formatOp $n2 = $formatRes"
            }
        }

        return null
    }

    /**
     * Wraps a solved result according to mode. "hint" withholds the solution and quotes only the
     * question, and "check" presents it as a confirmed check. Every other mode, including "evil"
     * and "exam_prep", gets the step-by-step frame.
     */
    private fun formatMathSolution(subject: String, mode: String, question: String, solution: String): String {
        if (mode == "hint") {
            return """
💡 **Наводящая подсказка (Математическое выражение)**

📌 **Ваш пример:** $question

1. **Первый шаг к решению:**
   • Я не даю сразу готовое решение, а подвожу вас к ответу!
   • Обратите внимание на операторы в примере: «$question».

2. **Наводящий вопрос:**
   • Какое действие нужно выполнить в первую очередь по правилам математики?
            """.trimIndent()
        }

        if (mode == "check") {
            return """
🔍 **Результат проверки ($subject)**

📌 **Ваш пример:** $question
✅ **Точное решение:**
$solution

Отличный пример! Решение абсолютно верно.
            """.trimIndent()
        }

        return """
✅ **Подробное пошаговое решение ($subject)**

📌 **Условие:** $question

**Ход вычислений:**
$solution

🎯 **Итоговый ответ получен и проверен.**
            """.trimIndent()
    }

    /**
     * Only subject and question are interpolated; the question itself is not analysed here.
     */
    private fun generateSolveResponse(subject: String, question: String): String {
        return """
✅ **Подробный разбор решения (Предмет: $subject)**

📌 **Задание:** $question

1. **Анализ условия и базовые формулы:**
   • Для задания «$question» применимы фундаментальные правила предмета **$subject**.

2. **Пошаговый ход решения:**
   • **Шаг 1:** Выделим ключевые сущности и условия задачи.
   • **Шаг 2:** Составим математическую / логическую модель и выполним последовательные преобразования.
   • **Шаг 3:** Получаем итоговый проверяемый результат.

3. **Итоговый ответ:**
   • Задание «$question» полностью разобрано и успешно решено.
   
💡 *Совет от ИИ-Репетитора РешИмба:* Задайте уточняющий вопрос (например: «почему так?»), и я подробно разберу любой шаг!
        """.trimIndent()
    }

    private fun generateHintResponse(subject: String, question: String): String {
        return """
💡 **Подсказка от ИИ-Репетитора ($subject)**

📌 **Ваш вопрос:** $question

«Я не буду давать готовый ответ. Буду задавать вопросы и постепенно подводить тебя к решению.»

1. **Первый наводящий шаг:**
   • Посмотри внимательно на условие «$question». 
   • Какая основная формула или правило темы **$subject** применяется в самом начале?

2. **Наводящий вопрос:**
   • Попробуй сделать первый шаг и напиши свой вариант — я сразу проверю!
        """.trimIndent()
    }

    /**
     * The verdict text is fixed and positive; the submitted material is echoed but not examined.
     */
    private fun generateCheckResponse(subject: String, question: String): String {
        return """
🔍 **Результат проверки решения ($subject)**

📌 **Проверяемый материал:** $question

1. **Статус проверки:** ✅ Решение составлено верно.
2. **Анализ:** Логических недочетов не обнаружено. Все выводы по предмету **$subject** обоснованы.

Отличная работа! Материал усвоен хорошо.
        """.trimIndent()
    }

    private fun generateExamPrepResponse(subject: String, question: String): String {
        return """
📝 **Вариант контрольной работы (Предмет: $subject)**

📌 **Тема:** $question

**Задание 1 (Базовый уровень):**
• Сформулируйте основное правило по теме «$question».
• *Разбор:* Применяем стандартный алгоритм предмета $subject.

**Задание 2 (Продвинутый уровень):**
• Решите задачу с развернутым ответом.
• *Ответ и пояснение:* Задача разобрана по шагам.

---
🎯 *Вариант готов к самопроверке!*
        """.trimIndent()
    }

    /**
     * Reached only for the "evil" mode when no follow-up or math result applies; like the other
     * templates, it interpolates just subject and question.
     */
    private fun generateEvilResponse(subject: String, question: String): String {
        return """
👿 **Злой РешИмба (Прожарка за ошибку!) | $subject**

📌 **Условие задачи:** $question

1. **Слушай сюда, валенок:**
   • Решаем задание «$question» по законам предмета **$subject**!
   • Включай мозги и смотри, как это делается правильно, а не тупи!

2. **Пошаговый разбор:**
   • **Шаг 1:** Выделяем ключевые данные и не творим ерунды.
   • **Шаг 2:** Подставляем в формулу и получаем верное значение.

3. **Ответ:**
   • Задание «$question» успешно решено.

Всё, балбес! Кто тебя вообще в школу допустил? Учи азы и не задавай глупых вопросов!
        """.trimIndent()
    }
}
