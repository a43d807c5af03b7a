/*
 * Part of the stand-in server (StubServer.kt): stands in for the language model behind the AI
 * endpoints. It reads topic, count, question type and difficulty from the prompt that
 * AiRepositoryImpl builds and writes that many questions of that type, in the JSON keys the
 * prompt names, with text made from the topic and answers that match their options.
 */
package com.torritec.stubserver

internal object StubQuestions {
    private val head = Regex("生成关于\"(.*)\"的(\\d+)道")
    private val typeRule = Regex("type固定为(\\w+)")
    private val difficultyKey = Regex("\"difficulty\":\"(\\w+)\"")
    private const val LETTERS = "ABCD"

    /** The questions a prompt asks for; none when it names no topic and count. */
    fun fromPrompt(prompt: String): List<Map<String, Any>> {
        val (topic, count) = head.find(prompt)?.destructured ?: return emptyList()
        val type = typeRule.find(prompt)?.groupValues?.get(1) ?: "SINGLE_CHOICE"
        val difficulty = difficultyKey.find(prompt)?.groupValues?.get(1) ?: "MEDIUM"
        return (1..count.toInt()).map { n ->
            val (content, options, answer) = when (type) {
                "MULTIPLE_CHOICE" -> choice(topic, n, (0 until 2 + n % 2).map { LETTERS[(n + it) % 4] }.sorted())
                "FILL_BLANK" -> Triple("关于“$topic”的第${n}题：本题的主题是____。", emptyList(), topic)
                "JUDGMENT" -> {
                    val right = n % 2 == 1
                    val claim = if (right) "$topic 的正确表述$n" else "$topic 的错误表述$n"
                    Triple("判断：“$claim”是关于$topic 的正确说法。", listOf("正确", "错误"), if (right) "正确" else "错误")
                }
                else -> choice(topic, n, listOf(LETTERS[(n - 1) % 4]))
            }
            mapOf(
                "title" to "$topic 第${n}题", "content" to content, "type" to type, "options" to options,
                "correct_answer" to answer, "explanation" to "本题考查$topic，正确答案是 $answer。",
                "difficulty" to difficulty, "score" to 2,
            )
        }
    }

    private fun choice(topic: String, n: Int, correct: List<Char>): Triple<String, List<String>, String> {
        val options = LETTERS.map { letter ->
            if (letter in correct) "$letter. $topic 的正确表述$n-$letter" else "$letter. $topic 的错误表述$n-$letter"
        }
        return Triple("关于“$topic”，下列说法正确的是（第${n}题）", options, correct.joinToString(""))
    }
}
