/*
 * Generates exam questions by prompting a chat model through DoubaoApiService, turns the JSON in
 * its reply into Question and Paper objects, and grades user answers locally. A paper request
 * flows from generatePaper or generatePaperWithMaterial into generatePaperInternal, which splits
 * the count by type and runs four generateQuestionsByTypeWithMaterial calls in parallel. Each of
 * those repeats generateQuestionsByTypeOnceWithMaterial to top up a short batch. That method
 * builds the prompt, reads the token from userDataStore, calls chatWithAuth and hands the reply to
 * parseQuestionsFromAiResponse via extractJsonFromResponse. Failures come back as Result.Error
 * rather than being thrown, and parsed answers are stored as option index strings, which
 * evaluateAnswer then compares with what the user typed.
 */
package com.torritec.assistant.data.repository

import com.torritec.assistant.data.local.datastore.UserDataStore
import com.torritec.assistant.data.remote.api.DoubaoApiService
import com.torritec.assistant.data.remote.dto.DoubaoChatWithAuthRequest
import com.torritec.assistant.data.remote.dto.DoubaoMessageDto
import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.QuestionType
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.AiRepository
import com.torritec.assistant.domain.repository.Evaluation
import com.torritec.assistant.utils.StringUtils
import com.squareup.moshi.Moshi
import java.time.LocalDateTime
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

/**
 * AI Repository实现类
 * 负责调用AI服务生成题目，并处理题目解析、评分等功能
 */
class AiRepositoryImpl @Inject constructor(
    private val doubaoApiService: DoubaoApiService,
    private val moshi: Moshi,
    private val userDataStore: UserDataStore
) : AiRepository {
    
    /**
     * Only the first value the smsToken flow emits is used, so each request carries the token
     * stored at call time, and a null token is put into the request unchanged. If the flow ends
     * without emitting, first() throws, and the try in generateQuestionsByTypeOnceWithMaterial
     * turns that into Result.Error.
     */
    private suspend fun getSmsToken(): String? {
        return userDataStore.smsToken.first()
    }
    
    /**
     * 生成完整的试卷（自动按比例分配题型）
     */
    override suspend fun generatePaper(
        topic: String,
        difficulty: Difficulty,
        questionCount: Int,
        category: String
    ): Result<Paper> {
        // Passing null material leaves out the reference section, because
        // generateQuestionsByTypeOnceWithMaterial adds that section only for non-blank material.
        return generatePaperInternal(topic, difficulty, questionCount, category, null)
    }
    
    /**
     * 生成完整的试卷（支持参考资料，自动按比例分配题型）
     */
    override suspend fun generatePaperWithMaterial(
        topic: String,
        difficulty: Difficulty,
        questionCount: Int,
        category: String,
        materialContent: String
    ): Result<Paper> {
        // Takes the same path as generatePaper, except that the material goes to each of the four
        // per-type requests, so its full text appears in four prompts.
        return generatePaperInternal(topic, difficulty, questionCount, category, materialContent)
    }
    
    /**
     * Splits questionCount by type, requests each type in parallel and merges the successful
     * batches into one Paper. When several types fail, the error returned is the one from the
     * first failing type in the order single, multiple, fill-blank, judgment, and the other errors
     * are dropped.
     */
    private suspend fun generatePaperInternal(
        topic: String,
        difficulty: Difficulty,
        questionCount: Int,
        category: String,
        materialContent: String?
    ): Result<Paper> = try {
        // 按比例分配题型：单选30%、多选30%、填空20%（各至少1道），判断取剩余数量
        val singleChoiceCount = (questionCount * 0.3).toInt().coerceAtLeast(1)
        // Truncation happens before the minimum is applied. For 5 questions, 0.3 × 5 = 1.5 becomes
        // 1 and 0.2 × 5 = 1.0 stays 1, which leaves 2 for judgment.
        val multipleChoiceCount = (questionCount * 0.3).toInt().coerceAtLeast(1)
        // With questionCount 1 or 2, each of the first three counts is still 1 and the judgment
        // count is negative, so three questions are requested.
        val fillBlankCount = (questionCount * 0.2).toInt().coerceAtLeast(1)
        // Judgment takes whatever is left, so the four counts always sum to questionCount. For 10
        // this gives 3 single, 3 multiple, 2 fill-blank and 2 judgment. For 3 it gives 1, 1, 1 and
        // 0, and no judgment question is asked for when the count is 0 or less.
        val judgmentCount = questionCount - singleChoiceCount - multipleChoiceCount - fillBlankCount
        
        // coroutineScope returns only after all four async children finish, and the children run
        // concurrently. The wait therefore follows the slowest type rather than the sum of all
        // four.
        coroutineScope<Result<Paper>> {
            // 并行生成各题型题目
            val deferredResults = listOf(
                async { generateQuestionsByTypeWithMaterial(topic, difficulty, category, "SINGLE_CHOICE", singleChoiceCount, materialContent) },
                async { generateQuestionsByTypeWithMaterial(topic, difficulty, category, "MULTIPLE_CHOICE", multipleChoiceCount, materialContent) },
                async { generateQuestionsByTypeWithMaterial(topic, difficulty, category, "FILL_BLANK", fillBlankCount, materialContent) },
                async { if (judgmentCount > 0) generateQuestionsByTypeWithMaterial(topic, difficulty, category, "JUDGMENT", judgmentCount, materialContent) else Result.Success(emptyList<Question>()) }
            )
            
            // 等待所有并行任务完成
            val allResults = deferredResults.awaitAll()
            
            // 合并所有题目
            val allQuestions = mutableListOf<Question>()
            // hasError and errorException are set together and only inside the loop below, and
            // break stops at the first non-success, so results after it are never merged.
            var hasError = false
            var errorException: Throwable? = null
            
            // awaitAll returns results in the order of deferredResults, so the loop always visits
            // single, multiple, fill-blank, judgment in that order.
            for (result in allResults) {
                when (result) {
                    is Result.Success -> allQuestions.addAll(result.data)
                    is Result.Error -> {
                        hasError = true
                        errorException = result.exception
                        break
                    }
                    else -> {
                        // Covers any Result subtype other than Success and Error, reporting it as
                        // an IllegalStateException whose message contains the result.
                        hasError = true
                        errorException = IllegalStateException("Unexpected result from async task: $result")
                        break
                    }
                }
            }
            
            // Both variables are assigned together, so this amounts to checking hasError.
            // Questions already merged from earlier types are discarded.
            if (hasError && errorException != null) {
                return@coroutineScope Result.Error(errorException)
            }
            
            // Guards the case where every Success carried an empty list.
            // generateQuestionsByTypeWithMaterial never returns Success with an empty list, and
            // the skipped judgment branch adds nothing.
            if (allQuestions.isEmpty()) {
                Result.Error(Exception("试卷生成失败，未获取到任何题目"))
            } else {
                // 创建试卷对象，按类型排序题目（单选->多选->填空->判断）
                val sortedQuestions = allQuestions.sortedBy { 
                    // sortedBy is stable, so questions of one type keep the order the reply gave
                    // them, and any type outside the four listed sorts last.
                    when (it.type) {
                        QuestionType.SINGLE_CHOICE -> 0
                        QuestionType.MULTIPLE_CHOICE -> 1
                        QuestionType.FILL_BLANK -> 2
                        QuestionType.TRUE_FALSE -> 3
                        else -> 4
                    }
                }
                // The total adds up per-question scores. The parser defaults a missing score to 2,
                // so ten questions without scores total 20.
                val totalScore = sortedQuestions.sumOf { it.score }
                // Each call makes a fresh random id, uses the topic as the title and tags the
                // paper with topic and category. Two requests for the same topic therefore give
                // two distinct papers.
                val paper = Paper(
                    id = UUID.randomUUID().toString(),
                    title = topic,
                    questions = sortedQuestions,
                    totalScore = totalScore,
                    timeLimit = 60,
                    difficulty = difficulty,
                    category = category,
                    tags = listOf(topic, category),
                    createdAt = LocalDateTime.now(),
                    createdBy = ""
                )
                Result.Success(paper)
            }
        }
    } catch (e: Exception) {
        // Catches anything that escapes the coroutine scope, including an exception thrown by an
        // async child, and returns it as Result.Error instead of propagating it.
        Result.Error(e)
    }
    
    /**
     * 生成指定题型的题目（数量不足时重试补足）
     */
    override suspend fun generateQuestionsByType(
        topic: String,
        difficulty: Difficulty,
        category: String,
        type: String,
        count: Int
    ): Result<List<Question>> {
        // Uses the same retrying path as paper generation, with no reference material.
        return generateQuestionsByTypeWithMaterial(topic, difficulty, category, type, count, null)
    }
    
    /**
     * 生成指定题型的题目（支持参考资料，数量不足时最多重试5次补足）
     */
    internal suspend fun generateQuestionsByTypeWithMaterial(
        topic: String,
        difficulty: Difficulty,
        category: String,
        type: String,
        count: Int,
        materialContent: String?
    ): Result<List<Question>> {
        // Calls the single-shot generator until count questions are collected or five attempts are
        // used, and each attempt asks only for the remainder still missing.
        return try {
            var retryCount = 0
            val maxRetries = 5
            var allQuestions = mutableListOf<Question>()
            
            // For example, with count 5, a first reply of 3 questions leads to a second request
            // for 2, and the loop ends after two attempts. If replies stay short, the loop stops
            // after the fifth call and returns the partial list as Success. A reply larger than
            // the remainder is kept whole, so the list can exceed count. With count 0 or less, no
            // call is made and the empty list becomes the Error below.
            while (allQuestions.size < count && retryCount < maxRetries) {
                retryCount++
                
                val result = generateQuestionsByTypeOnceWithMaterial(topic, difficulty, category, type, count - allQuestions.size, materialContent)
                
                // Any attempt that is not Success ends the whole method with that attempt's
                // exception, and questions from earlier attempts are discarded. A non-Error
                // subtype would make the cast throw, and the outer catch would wrap that exception
                // instead.
                when (result) {
                    is Result.Success -> {
                        allQuestions.addAll(result.data)
                    }
                    else -> {
                        return Result.Error((result as Result.Error).exception)
                    }
                }
            }
            
            
            // An empty list after all attempts becomes an Error, so callers never get Success with
            // no questions from this method.
            if (allQuestions.isEmpty()) {
                Result.Error(Exception("生成题目失败，未获取到任何题目"))
            } else {
                Result.Success(allQuestions)
            }
            
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    /**
     * 一次性生成指定题型的题目（不重试）
     */
    private suspend fun generateQuestionsByTypeOnce(
        topic: String,
        difficulty: Difficulty,
        category: String,
        type: String,
        count: Int
    ): Result<List<Question>> = generateQuestionsByTypeOnceWithMaterial(topic, difficulty, category, type, count, null)
    
    /**
     * 一次性生成指定题型的题目（支持参考资料，不重试）
     */
    private suspend fun generateQuestionsByTypeOnceWithMaterial(
        topic: String,
        difficulty: Difficulty,
        category: String,
        type: String,
        count: Int,
        materialContent: String?
    ): Result<List<Question>> {
        // Builds one prompt for one type, sends it as a single user message and parses whatever
        // JSON the first choice contains. This method does not check how many questions came back,
        // so the batch can be shorter or longer than count.
        return try {
            // A type key outside the four known ones still produces a prompt, using the generic
            // word for "question" and an empty type-specific rule.
            val typeName = when (type) {
                "SINGLE_CHOICE" -> "单选题"
                "MULTIPLE_CHOICE" -> "多选题"
                "FILL_BLANK" -> "填空题"
                "JUDGMENT" -> "判断题"
                else -> "题目"
            }
            
            // 根据题型定制prompt
            val typeSpecificPrompt = when (type) {
                "SINGLE_CHOICE" -> "correct_answer 必须严格是选项字母 A/B/C/D 中的一个，不能是其他内容"
                "MULTIPLE_CHOICE" -> "correct_answer 必须是字母组合（如\"AB\"或\"ACD\"），按字母顺序排列，不要有分隔符，正确答案必须有2-3个"
                "FILL_BLANK" -> "correct_answer 必须直接是答案的文本内容（如\"北京\"），不要是数字索引或字母"
                "JUDGMENT" -> "options固定为[\"正确\",\"错误\"]，correct_answer 必须是 \"正确\" 或 \"错误\""
                else -> ""
            }
            
            // 根据题型定制选项规则
            val optionsRule = when (type) {
                "FILL_BLANK" -> "\n- options 可以为空数组 []"
                else -> "\n- 每个选项必须以字母开头（如 \"A. xxx\"），确保四个选项完全不同"
            }
            
            // The material is inserted verbatim right after the first prompt line, so its length
            // adds directly to the prompt size.
            val materialSection = if (!materialContent.isNullOrBlank()) {
                "- 请根据以下参考资料生成题目：\n" +
                materialContent + "\n"
            } else {
                ""
            }
            
            // The sample JSON embeds the type key and the difficulty name so that the reply's type
            // and difficulty fields match what parseQuestionsFromAiResponse maps to QuestionType
            // and Difficulty. Its sample score of 2 matches the parser's default.
            val prompt = "生成关于\"$topic\"的${count}道${typeName}，只返回JSON，不要其他文字！\n" +
                materialSection +
                "格式：{\"questions\":[{\"title\":\"题目1\",\"content\":\"内容1\",\"type\":\"${type}\",\"options\":[\"A. 选项1\",\"B. 选项2\",\"C. 选项3\",\"D. 选项4\"],\"correct_answer\":\"A\",\"explanation\":\"解析\",\"difficulty\":\"${difficulty.name}\",\"score\":2}]}\n" +
                "要求：\n" +
                "- 必须完整返回${count}道题，一道都不能少\n" +
                "- type固定为${type}\n" +
                "- $typeSpecificPrompt\n" +
                "$optionsRule\n" +
                "- 生成题目时先确定正确答案，再生成其他选项，确保 correct_answer 绝对正确\n" +
                "- explanation 不要提选项，直接解释为什么答案正确\n" +
                "- 选项内容不能互相重复或高度相似，必须有明确的区分度\n" +
                "- 输出超级紧凑，不要任何空格或换行\n" +
                "- 不许截断！"
            
            // 只使用user消息
            val messages = listOf(
                DoubaoMessageDto(role = "user", content = prompt)
            )
            
            
            // The token is read on every call, so each of the parallel requests from
            // generatePaperInternal reads the data store on its own.
            val token = getSmsToken()
            // maxTokens caps the reply length. A reply cut off mid-JSON never brings the brace
            // depth back to zero, so extractJsonFromResponse returns its empty default and the
            // attempt yields no questions.
            val response = doubaoApiService.chatWithAuth(DoubaoChatWithAuthRequest(
                messages = messages,
                maxTokens = 8192,
                token = token
            ))
            // An empty choices list or a missing content field becomes an empty string. That
            // parses to an empty list wrapped in Success, so the retry loop in the caller just
            // tries again.
            val content = response.choices.firstOrNull()?.message?.content ?: ""
            
            // The type passed here is used only for question objects that lack their own type
            // field.
            val questions = parseQuestionsFromAiResponse(content, category, type)
            
            Result.Success(questions)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
        
    /**
     * 生成单个示例题目
     */
    override suspend fun generateQuestion(
        topic: String,
        difficulty: Difficulty,
        category: String
    ): Result<Question> = try {
        // Builds a fixed placeholder question locally without calling the service. Only topic,
        // difficulty and category come from the arguments, and the answer is always "A".
        val questionId = UUID.randomUUID().toString()
        val title = "示例题目"
        val content = "这是一道关于 $topic 的题目"
        val options = listOf("A", "B", "C", "D")
        val correctAnswer = "A"
        val explanation = "这是解析"
        val score = 1
        val tags = listOf(topic)
        
        val question = Question(
            id = questionId,
            title = title,
            content = content,
            options = options,
            correctAnswer = correctAnswer,
            explanation = explanation,
            difficulty = difficulty,
            category = category,
            tags = tags,
            score = score
        )
        
        Result.Success(question)
    } catch (e: Exception) {
        Result.Error(e)
    }
    
    /**
     * 生成题目解析
     */
    override suspend fun explainQuestion(question: Question): Result<String> = try {
        // A null explanation becomes the same "暂无解析" text the parsers use when the reply omits
        // one.
        val explanation = question.explanation ?: "暂无解析"
        Result.Success(explanation)
    } catch (e: Exception) {
        Result.Error(e)
    }
    
    /**
     * 评估答案
     */
    override suspend fun evaluateAnswer(question: Question, userAnswer: String): Result<Evaluation> = try {
        // 根据题型进行不同的评估逻辑
        val isCorrect = when (question.type) {
            // This when has no else branch, so it must cover every QuestionType, and a new type
            // will not compile until it gets a branch here. Example: a stored "1" and a user "b"
            // become "1" and "B", which differ directly, but 65 + 1 is the code of 'B', so they
            // match. A non-numeric stored answer skips that conversion because toIntOrNull returns
            // null.
            QuestionType.SINGLE_CHOICE -> {
                // 单选题：支持数字和字母两种格式的比较
                // correctAnswer 可以是数字索引（如 "1"），userAnswer 是字母（如 "B"）
                val correctAnswerStr = question.correctAnswer.trim().uppercase()
                val userAnswerStr = userAnswer.trim().uppercase()
                
                correctAnswerStr == userAnswerStr || 
                userAnswerStr == (correctAnswerStr.toIntOrNull()?.let { 
                    (65 + it).toChar().toString() 
                }) // 如果 correctAnswer 是数字，转换为字母进行比较
            }
            QuestionType.MULTIPLE_CHOICE -> {
                // Compared as sets of characters after removing commas and spaces, with an index
                // digit read as its letter. "A, C", "CA" and "0,2" all give {A, C}, so order and
                // repeats are ignored.
                fun letters(answer: String) = answer.replace(",", "").replace(" ", "").uppercase()
                    .map { if (it.isDigit()) 'A' + it.digitToInt() else it }.toSet()
                // Each digit is read on its own, so a stored "10" gives the set {B, A} rather than
                // an eleventh option.
                letters(question.correctAnswer) == letters(userAnswer)
            }
            QuestionType.TRUE_FALSE -> {
                // 判断题：支持"正确/错误"和"true/false"两种格式
                val correctAnswerStr = question.correctAnswer.trim()
                val userAnswerStr = userAnswer.trim()
                // The user's answer is compared without changing case. Only the correct answer's
                // true/false is lowercased before mapping to 正确/错误; the parser's index 0 or 1
                // maps the same way.
                correctAnswerStr == userAnswerStr || 
                        (correctAnswerStr.lowercase() in setOf("true", "0") && userAnswerStr == "正确") ||
                        (correctAnswerStr.lowercase() in setOf("false", "1") && userAnswerStr == "错误")
            }
            // Only trimming and case are ignored. Inner spaces and punctuation must match exactly,
            // so "北京市" does not match "北京".
            QuestionType.FILL_BLANK -> {
                // 填空题：精确匹配（忽略大小写和首尾空格）
                val correctAnswerStr = question.correctAnswer.trim().lowercase()
                val userAnswerStr = userAnswer.trim().lowercase()
                correctAnswerStr == userAnswerStr
            }
        }
        
        // Scoring is all or nothing: a correct answer earns question.score in full and a wrong one
        // earns 0, with no partial credit for multiple choice.
        val score = if (isCorrect) question.score else 0
        val feedback = if (isCorrect) "回答正确！" else "回答错误"
        
        // correctAnswer is passed through as stored, so for parsed questions it is an index string
        // such as "0,2" rather than option text.
        val evaluation = Evaluation(
            isCorrect = isCorrect,
            score = score,
            feedback = feedback,
            correctAnswer = question.correctAnswer
        )
        
        Result.Success(evaluation)
    } catch (e: Exception) {
        Result.Error(e)
    }
    
    /**
     * 从AI回复中解析试卷
     */
    private fun parsePaperFromAiResponse(
        aiResponse: String,
        topic: String,
        difficulty: Difficulty,
        category: String
    ): Paper {
        // Builds a whole Paper from one reply. Unlike parseQuestionsFromAiResponse, it keeps
        // option letter prefixes, does not split a one-string option list and does not match
        // answer text to options. It defaults score to 10 and difficulty to the argument.
        val jsonContent = extractJsonFromResponse(aiResponse)
        
        // Moshi's Map adapter reads objects as maps, arrays as lists and numbers as Double. That
        // is why score is read with as? Double and numeric answers have ".0" removed. A parse
        // failure or a non-object root gives null, which leads to the default title and no
        // questions.
        val mapAdapter = moshi.adapter(Map::class.java)
        val paperMap = try {
            @Suppress("UNCHECKED_CAST")
            mapAdapter.fromJson(jsonContent) as? Map<String, Any>
        } catch (e: Exception) {
            null
        }
        
        val title = paperMap?.get("title") as? String ?: "$topic 试卷"
        val description = paperMap?.get("description") as? String ?: "AI 生成的试卷"
        
        // Items that are not JSON objects map to null and are removed by filterNotNull. The
        // fallback title still uses the item's original position, so the third item is named "题目
        // 3" even if the second was dropped.
        val questionsList = paperMap?.get("questions") as? List<*> ?: emptyList<Any>()
        val questions = questionsList.mapIndexed { index, item ->
            val questionMap = item as? Map<*, *> ?: return@mapIndexed null
            
            // 先检查title是否为占位符"题目"
            val rawTitle = questionMap["title"] as? String ?: ""
            val rawContent = questionMap["content"] as? String ?: ""
            
            // 确定真正的题目标题和内容
            val (questionTitle, questionContent) = if (rawContent.isNotBlank() && rawContent != "内容" && rawContent != "题目") {
                // AI正确返回了content，使用AI的内容
                val finalTitle = if (rawTitle.isBlank() || rawTitle == "题目") {
                    // For example, content "中国的首都是哪座城市？" with title "题目" yields that text as the
                    // content and its first 100 characters as the title. Content "内容" with a real
                    // title uses the title for both.
                    rawContent.take(100)
                } else rawTitle
                Pair(finalTitle, rawContent)
            } else if (rawTitle.isNotBlank() && rawTitle != "题目") {
                // AI把题目内容当作title返回
                Pair(rawTitle, rawTitle)
            } else {
                // 都不好，使用默认标题
                Pair("题目 ${index + 1}", "题目 ${index + 1}")
            }
            // A question without a type field is treated as SINGLE_CHOICE here, whatever type was
            // requested.
            val typeStr = questionMap["type"] as? String ?: "SINGLE_CHOICE"
            
            // 判断题不需要options，直接使用固定值
            val options = if (typeStr.uppercase() == "TRUE_FALSE" || typeStr.uppercase() == "JUDGMENT") {
                listOf("正确", "错误")
            } else {
                // A missing or non-list options field becomes an empty list, and list items that
                // are neither strings nor objects are dropped.
                val optionsList = questionMap["options"] as? List<*>
                optionsList?.mapNotNull { option ->
                    // 处理AI可能返回的不同格式
                    when (option) {
                        is String -> option
                        is Map<*, *> -> {
                            @Suppress("UNCHECKED_CAST")
                            val map = option as Map<String, Any>
                            // 如果是对象格式 {key: "A", value: "答案A"}，转换为 "A. 答案A"
                            val key = map["key"] as? String ?: ""
                            val value = map["value"] as? String ?: ""
                            // {"key":"A","value":"北京"} becomes "A. 北京". A value alone gives "北京",
                            // a key alone gives "A", and an object with neither gives an empty
                            // string that stays in the list.
                            if (key.isNotEmpty() && value.isNotEmpty()) {
                                "$key. $value"
                            } else if (value.isNotEmpty()) {
                                value
                            } else {
                                key
                            }
                        }
                        else -> null
                    }
                } ?: emptyList()
            }
            // Worked forms: a JSON number 1 arrives as 1.0 and is stored as "1". A Boolean true is
            // stored as "0". A list ["A","C"] is joined to "A,C", which the multiple-choice branch
            // below cannot read as indices, so that question ends with null correctAnswerContent.
            val rawCorrectAnswer = questionMap["correct_answer"]
            // 处理AI可能返回的各种格式：String、Boolean、Number、List
            val correctAnswerStr = when (rawCorrectAnswer) {
                is String -> {
                    // 标准化字符串格式
                    val lowerStr = rawCorrectAnswer.lowercase().trim()
                    // typeStr is uppercased before matching, so "fill_blank" is handled like
                    // "FILL_BLANK".
                    when (typeStr.uppercase()) {
                        "FILL_BLANK" -> {
                            // 填空题：直接去掉"A. "这样的前缀
                            rawCorrectAnswer.trim().replace(Regex("^[A-Z]\\.\\s*"), "")
                        }
                        "JUDGMENT", "TRUE_FALSE" -> {
                            // 判断题：将true/false转换为索引
                            when {
                                // "true" and "1" become "0", and "false" and "0" become "1", which
                                // index into the fixed list 正确, 错误. Any other string is kept
                                // unchanged.
                                lowerStr == "true" -> "0"
                                lowerStr == "false" -> "1"
                                lowerStr == "1" -> "0"
                                lowerStr == "0" -> "1"
                                else -> rawCorrectAnswer
                            }
                        }
                        else -> {
                            // 单选题、多选题：使用StringUtils.parseAnswerToIndices解析为索引，无法识别时保留原答案
                            val indices = StringUtils.parseAnswerToIndices(rawCorrectAnswer)
                            if (indices.isNotEmpty()) {
                                // Sorting and joining gives one canonical form: indices [2, 0] are
                                // stored as "0,2", the comma-separated form the multiple-choice
                                // branch below splits.
                                indices.sorted().joinToString(",")
                            } else {
                                rawCorrectAnswer
                            }
                        }
                    }
                }
                is Boolean -> if (rawCorrectAnswer) "0" else "1"  // true→0(正确), false→1(错误)
                is Number -> rawCorrectAnswer.toString().removeSuffix(".0")
                is List<*> -> rawCorrectAnswer.joinToString(",")
                else -> ""
            }
            val explanation = questionMap["explanation"] as? String ?: "暂无解析"
            val difficultyStr = questionMap["difficulty"] as? String ?: difficulty.name
            // A score sent as a string is ignored in favour of 10, and a fractional score such as
            // 2.9 is truncated to 2.
            val score = (questionMap["score"] as? Double)?.toInt() ?: 10
            
            // Unknown or missing type names end up as SINGLE_CHOICE, and JUDGMENT folds into
            // TRUE_FALSE, which is why the rest of the code treats both names alike.
            val type = try {
                when (typeStr.uppercase()) {
                    "SINGLE_CHOICE" -> QuestionType.SINGLE_CHOICE
                    "TRUE_FALSE" -> QuestionType.TRUE_FALSE
                    "JUDGMENT" -> QuestionType.TRUE_FALSE  // 判断题也用TRUE_FALSE类型
                    "MULTIPLE_CHOICE" -> QuestionType.MULTIPLE_CHOICE
                    "FILL_BLANK" -> QuestionType.FILL_BLANK
                    else -> QuestionType.SINGLE_CHOICE
                }
            } catch (e: Exception) {
                QuestionType.SINGLE_CHOICE
            }
            
            // valueOf throws on a name that matches no Difficulty, and the catch falls back to the
            // difficulty the caller asked for.
            val diff = try {
                Difficulty.valueOf(difficultyStr.uppercase())
            } catch (e: Exception) {
                difficulty
            }
            
            // 转换 correctAnswerStr 为完整答案文本
            val correctAnswers = mutableListOf<String>()
            
            when (type) {
                QuestionType.SINGLE_CHOICE, QuestionType.TRUE_FALSE -> {
                    // With options "A. 北京" and "B. 上海" and answer "1", the content is "B. 上海",
                    // with the prefix kept since this parser does not clean options. A non-numeric
                    // or out-of-range answer is stored as its own content.
                    val correctIndex = correctAnswerStr.toIntOrNull()
                    if (correctIndex != null && correctIndex >= 0 && correctIndex < options.size) {
                        correctAnswers.add(options[correctIndex])
                    } else {
                        correctAnswers.add(correctAnswerStr)
                    }
                }
                QuestionType.MULTIPLE_CHOICE -> {
                    // With four options, "0,5" keeps only option 0. If no index is valid, the list
                    // stays empty and correctAnswerContent becomes null.
                    val correctIndices = correctAnswerStr.split(",").mapNotNull { it.toIntOrNull() }
                    correctIndices.forEach { index ->
                        if (index >= 0 && index < options.size) {
                            correctAnswers.add(options[index])
                        }
                    }
                }
                QuestionType.FILL_BLANK -> {
                    // 填空题直接使用原始答案
                    correctAnswers.add(rawCorrectAnswer?.toString() ?: correctAnswerStr)
                }
                else -> {}
            }
            
            Question(
                id = UUID.randomUUID().toString(),
                title = questionTitle,
                content = questionContent,
                type = type,
                options = options,
                correctAnswer = correctAnswerStr,
                correctAnswerContent = if (correctAnswers.isNotEmpty()) correctAnswers else null,
                explanation = explanation,
                difficulty = diff,
                category = category,
                tags = listOf(topic, category),
                score = score
            )
        }.filterNotNull()
        
        val totalScore = questions.sumOf { it.score }
        
        return Paper(
            id = UUID.randomUUID().toString(),
            title = title,
            description = description,
            questions = questions,
            totalScore = totalScore,
            timeLimit = 60,
            difficulty = difficulty,
            category = category,
            tags = listOf(topic, category),
            createdAt = LocalDateTime.now(),
            createdBy = ""
        )
    }
    
    /**
     * 从AI回复中解析题目
     */
    private fun parseQuestionsFromAiResponse(aiResponse: String, category: String, expectedType: String): List<Question> {
        // Turns one reply into questions of the requested kind. It cleans option prefixes, splits
        // option lists packed into one string, maps answer text onto option indices, and defaults
        // score to 2 and difficulty to MEDIUM.
        val jsonContent = extractJsonFromResponse(aiResponse)
        
        val mapAdapter = moshi.adapter(Map::class.java)
        val rawMap = try {
            mapAdapter.fromJson(jsonContent)
        } catch (e: Exception) {
            null
        }
        
        // 提取questions列表
        val questionsList = rawMap?.get("questions") as? List<*> ?: emptyList<Any>()
        
        // mapIndexed keeps each item's original position for fallback titles even when earlier
        // items are dropped by filterNotNull.
        return questionsList.mapIndexed { index, item ->
            @Suppress("UNCHECKED_CAST")
            val questionMap = item as? Map<String, Any> ?: return@mapIndexed null
            
            // 先检查title是否为占位符"题目"
            val rawTitle = questionMap["title"] as? String ?: ""
            val rawContent = questionMap["content"] as? String ?: ""
            
            // 确定真正的题目标题和内容
            val (questionTitle, questionContent) = if (rawContent.isNotBlank() && rawContent != "内容" && rawContent != "题目") {
                // AI正确返回了content，使用AI的内容
                val finalTitle = if (rawTitle.isBlank() || rawTitle == "题目") {
                    rawContent.take(100)
                } else rawTitle
                Pair(finalTitle, rawContent)
            } else if (rawTitle.isNotBlank() && rawTitle != "题目") {
                // AI把题目内容当作title返回
                Pair(rawTitle, rawTitle)
            } else {
                // 都不好，使用默认标题
                Pair("题目 ${index + 1}", "题目 ${index + 1}")
            }
            // The requested type fills in only when the question object has no type field of its
            // own.
            val typeStr = questionMap["type"] as? String ?: expectedType
            
            // 判断题不需要options，直接使用固定值；填空题没有选项
            val optionsFromAi = if (typeStr.uppercase() == "TRUE_FALSE" || typeStr.uppercase() == "JUDGMENT") {
                listOf("正确", "错误")
            } else if (typeStr.uppercase() == "FILL_BLANK") {
                null
            } else {
                val optionsList = questionMap["options"] as? List<*>
                optionsList?.mapNotNull { 
                    when (it) {
                        is String -> it
                        is Map<*, *> -> {
                            // 处理可能的对象格式，如 {"key": "A", "value": "答案"}
                            @Suppress("UNCHECKED_CAST")
                            val optionMap = it as Map<String, Any?>
                            val key = optionMap["key"] as? String ?: ""
                            val value = optionMap["value"] as? String ?: ""
                            // {"key":"B","value":"上海"} becomes "B. 上海", and the prefix is removed
                            // again by the cleaning step below.
                            if (key.isNotEmpty() && value.isNotEmpty()) {
                                "$key. $value"
                            } else if (value.isNotEmpty()) {
                                value
                            } else {
                                key
                            }
                        }
                        else -> null
                    }
                } ?: listOf("A", "B", "C", "D")
            }
            
            // 如果AI只返回了一个选项（且内容包含多个选项标识），尝试解析
            val options = if (optionsFromAi != null && optionsFromAi.size == 1 && 
                (optionsFromAi[0].contains("A.") || optionsFromAi[0].contains("A、") || optionsFromAi[0].contains("\n"))) {
                // 尝试将单个字符串中的选项分割出来
                val optionString = optionsFromAi[0]
                // Only a one-element list containing "A.", "A、" or a newline is split. Newline,
                // letter-pattern and separator splitting are tried in that order, and the first
                // that produces anything wins. A result with fewer than two options keeps the
                // original one-element list.
                val parsedOptions = mutableListOf<String>()
                
                // 首先尝试按换行符分割
                val lines = optionString.split("\n").filter { it.isNotBlank() }
                // "A. 北京\nB. 上海" splits into "北京" and "上海". A single line with no newline falls
                // through to the letter pattern.
                if (lines.size > 1) {
                    lines.forEach { line ->
                        val trimmed = line.trim()
                        if (trimmed.isNotEmpty()) {
                            // 清理选项前缀
                            val cleaned = trimmed.replace(Regex("^[A-Z][.、]\\s*"), "")
                            parsedOptions.add(cleaned)
                        }
                    }
                }
                
                // 如果按换行符没分割出来，尝试按字母和点号分割
                if (parsedOptions.isEmpty()) {
                    // "A.北京B.上海C.广州" gives 北京, 上海 and 广州. Option text stops at the next uppercase
                    // Latin letter, so an option written "A. CPU" yields empty text and is
                    // skipped.
                    val optionPattern = Regex("([A-Z])[.、]\\s*([^A-Z]*)")
                    optionPattern.findAll(optionString).forEach { matchResult ->
                        val optionText = matchResult.groupValues[2].trim()
                        if (optionText.isNotEmpty()) {
                            parsedOptions.add(optionText)
                        }
                    }
                }
                
                // 如果还是没有，按逗号或分号分割
                if (parsedOptions.isEmpty()) {
                    // Separators are tried in list order, and only the first one that yields more
                    // than one non-blank part is used. Each part then has its letter prefix
                    // stripped.
                    val separators = listOf(",", ";", "；", "，", "；")
                    for (separator in separators) {
                        val parts = optionString.split(separator).filter { it.isNotBlank() }
                        if (parts.size > 1) {
                            parts.forEach { part ->
                                val cleaned = part.trim().replace(Regex("^[A-Z][.、]\\s*"), "")
                                if (cleaned.isNotEmpty()) {
                                    parsedOptions.add(cleaned)
                                }
                            }
                            break
                        }
                    }
                }
                
                // 如果解析失败，使用原始值
                if (parsedOptions.isEmpty() || parsedOptions.size < 2) optionsFromAi else parsedOptions
            } else {
                optionsFromAi
            }
            
            // 统一清洗所有选项，移除字母前缀如 "A. "、"B. "、"C. "、"D. " 等
            val cleanedOptions = options?.map { option ->
                option.replace(Regex("^[A-Z][.、]\\s*"), "").trim()
            }
            
            // Options are already prefix-cleaned here, so answer text is compared against text
            // such as "上海" rather than "B. 上海". The fill-blank branch strips only "X." prefixes,
            // not "X、".
            val rawCorrectAnswer = questionMap["correct_answer"]
            // 处理AI可能返回的各种格式：String、Boolean、Number、List
            val correctAnswerStr = when (rawCorrectAnswer) {
                is String -> {
                    // 标准化字符串格式
                    val lowerStr = rawCorrectAnswer.lowercase().trim()
                    when (typeStr.uppercase()) {
                        "FILL_BLANK" -> {
                            // 填空题：直接去掉"A. "这样的前缀
                            rawCorrectAnswer.trim().replace(Regex("^[A-Z]\\.\\s*"), "")
                        }
                        "JUDGMENT", "TRUE_FALSE" -> {
                            // 判断题：将true/false转换为索引
                            when {
                                lowerStr == "true" -> "0"
                                lowerStr == "false" -> "1"
                                lowerStr == "1" -> "0"
                                lowerStr == "0" -> "1"
                                else -> rawCorrectAnswer
                            }
                        }
                        else -> {
                            // 单选题、多选题：使用StringUtils.parseAnswerToIndices解析为索引
                            val indices = StringUtils.parseAnswerToIndices(rawCorrectAnswer)
                            // If parseAnswerToIndices finds nothing, the answer is treated as
                            // option text. With cleaned options 北京 and 上海, the answer "上海" is
                            // stored as "1", with case and surrounding spaces ignored.
                            if (indices.isNotEmpty()) {
                                indices.sorted().joinToString(",")
                            } else {
                                // 如果parseAnswerToIndices无法识别，可能是完整答案文本
                                // 尝试在选项中查找匹配
                                val optionIndex = (cleanedOptions ?: emptyList()).indexOfFirst { 
                                    it.trim().lowercase() == rawCorrectAnswer.trim().lowercase() 
                                }
                                // A bare number is stored in integer form, so "02" becomes "2".
                                // Anything else is stored verbatim.
                                if (optionIndex != -1) optionIndex.toString()
                                else rawCorrectAnswer.toIntOrNull()?.toString() ?: rawCorrectAnswer
                            }
                        }
                    }
                }
                is Boolean -> if (rawCorrectAnswer) "0" else "1"  // true→0(正确), false→1(错误)
                is Number -> rawCorrectAnswer.toString().removeSuffix(".0")
                is List<*> -> rawCorrectAnswer.joinToString(",")
                else -> ""
            }
            val explanation = questionMap["explanation"] as? String ?: "暂无解析"
            // Missing and unrecognised difficulty names both end as MEDIUM, regardless of the
            // difficulty named in the prompt.
            val difficultyStr = questionMap["difficulty"] as? String ?: "MEDIUM"
            // 未返回分值时默认 2 分
            val rawScore = (questionMap["score"] as? Double)?.toInt() ?: 2
            
            // Uses the same name-to-type mapping as the paper parser, with JUDGMENT folded into
            // TRUE_FALSE and unknown names treated as SINGLE_CHOICE.
            val type = try {
                when (typeStr.uppercase()) {
                    "SINGLE_CHOICE" -> QuestionType.SINGLE_CHOICE
                    "TRUE_FALSE" -> QuestionType.TRUE_FALSE
                    "JUDGMENT" -> QuestionType.TRUE_FALSE  // 判断题也用TRUE_FALSE类型
                    "MULTIPLE_CHOICE" -> QuestionType.MULTIPLE_CHOICE
                    "FILL_BLANK" -> QuestionType.FILL_BLANK
                    else -> QuestionType.SINGLE_CHOICE
                }
            } catch (e: Exception) {
                QuestionType.SINGLE_CHOICE
            }
            
            // 转换 correctAnswerStr 为完整答案文本
            val correctAnswers = mutableListOf<String>()
            
            when (type) {
                QuestionType.SINGLE_CHOICE, QuestionType.TRUE_FALSE -> {
                    // With cleaned options 北京 and 上海, answer "1" gives "上海". For judgment, "1"
                    // gives "错误" from the fixed pair. An answer that does not index a valid option
                    // is stored as its own content.
                    val correctIndex = correctAnswerStr.toIntOrNull()
                    if (correctIndex != null && cleanedOptions != null && correctIndex >= 0 && correctIndex < cleanedOptions.size) {
                        correctAnswers.add(cleanedOptions[correctIndex])
                    } else {
                        correctAnswers.add(correctAnswerStr)
                    }
                }
                QuestionType.MULTIPLE_CHOICE -> {
                    // Indices outside cleanedOptions are skipped. If none is valid,
                    // correctAnswerContent becomes null.
                    val correctIndices = correctAnswerStr.split(",").mapNotNull { it.toIntOrNull() }
                    correctIndices.forEach { index ->
                        if (cleanedOptions != null && index >= 0 && index < cleanedOptions.size) {
                            correctAnswers.add(cleanedOptions[index])
                        }
                    }
                }
                // The raw value's toString keeps any prefix removed from correctAnswer, and a
                // numeric answer reads as, for example, "3.0".
                QuestionType.FILL_BLANK -> {
                    // 填空题直接使用原始答案
                    correctAnswers.add(rawCorrectAnswer?.toString() ?: correctAnswerStr)
                }
                else -> {}
            }
            
            // Every question gets a fresh random id and is tagged only with the category, since
            // this parser is not given the topic.
            Question(
                id = UUID.randomUUID().toString(),
                title = questionTitle,
                content = questionContent,
                type = type,
                options = cleanedOptions,
                correctAnswer = correctAnswerStr,
                correctAnswerContent = if (correctAnswers.isNotEmpty()) correctAnswers else null,
                explanation = explanation,
                difficulty = try {
                    Difficulty.valueOf(difficultyStr.uppercase())
                } catch (e: Exception) {
                    Difficulty.MEDIUM
                },
                category = category,
                tags = listOf(category),
                score = rawScore
            )
        }.filterNotNull()
    }
    
    /**
     * 从AI响应中提取JSON字符串
     * 从第一个'{'开始做括号匹配（忽略字符串内的括号），截取到最后一次括号配平的位置
     */
    private fun extractJsonFromResponse(aiResponse: String): String {
        // Text before the first '{' is skipped. A reply with no '{' at all gets a default object
        // with no questions, so parsing yields an empty list rather than an exception.
        val startIndex = aiResponse.indexOfFirst { it == '{' }
        if (startIndex == -1) {
            return """{"title":"题目","questions":[]}"""
        }
        
        // braceCount tracks nesting depth outside string literals, and endIndex records the last
        // position where the depth returned to zero.
        var braceCount = 0
        var endIndex = -1
        var inString = false
        var escapeNext = false
        
        for (i in startIndex until aiResponse.length) {
            val c = aiResponse[i]
            
            // The character after a backslash is skipped whether or not it is inside a string, so
            // an escaped quote does not end the string.
            if (escapeNext) {
                escapeNext = false
                continue
            }
            
            if (c == '\\') {
                escapeNext = true
                continue
            }
            
            // Braces inside quoted strings are ignored, so a question text containing "{" does not
            // change the depth.
            if (c == '"') {
                inString = !inString
                continue
            }
            
            if (!inString) {
                if (c == '{') {
                    braceCount++
                } else if (c == '}') {
                    braceCount--
                    if (braceCount == 0) {
                        endIndex = i
                    }
                }
            }
        }
        
        // A reply whose depth never returns to zero, such as one cut off mid-object, falls back to
        // the same default object with no questions.
        return if (endIndex != -1) {
            aiResponse.substring(startIndex, endIndex + 1)
        } else {
            // 如果无法找到匹配的括号，返回一个默认的空JSON
            """{"title":"题目","questions":[]}"""
        }
    }
}
