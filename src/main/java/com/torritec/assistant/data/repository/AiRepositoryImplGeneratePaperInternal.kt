/*
 * Builds an exam paper by generating four question types concurrently from the same topic,
 * difficulty, category and material text, each type with its own count. Once all four finish, the
 * first failure found in a fixed order is returned. Otherwise the questions are joined in type
 * order and rescored so their scores add up to 100, then wrapped in a new Paper.
 */
package com.torritec.assistant.data.repository

import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.Result
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 生成包含多种类型题目的试卷（并行执行每种题型的生成）
 *
 * @return 包含所有题型的完整试卷
 */
internal suspend fun AiRepositoryImpl.generatePaperInternal(
    topic: String,
    category: String,
    difficulty: Difficulty,
    singleChoiceCount: Int,
    materialContent: String,
    judgmentCount: Int,
    multipleChoiceCount: Int,
    fillBlankCount: Int
): Result<Paper> = coroutineScope {
    // 并行执行四种题型的生成
    val singleChoiceDeferred = async {
        // Each type runs as a child of the coroutineScope, so an exception thrown in one cancels
        // the others and propagates out of this function.
        generateQuestionsByTypeWithMaterial(
            topic, difficulty, category, "SINGLE_CHOICE", singleChoiceCount, materialContent
        )
    }

    val judgmentDeferred = async {
        generateQuestionsByTypeWithMaterial(
            topic, difficulty, category, "JUDGMENT", judgmentCount, materialContent
        )
    }

    val multipleChoiceDeferred = async {
        generateQuestionsByTypeWithMaterial(
            topic, difficulty, category, "MULTIPLE_CHOICE", multipleChoiceCount, materialContent
        )
    }

    val fillBlankDeferred = async {
        generateQuestionsByTypeWithMaterial(
            topic, difficulty, category, "FILL_BLANK", fillBlankCount, materialContent
        )
    }

    // 等待所有并行任务完成
    val singleChoiceResult = singleChoiceDeferred.await()
    // The awaits run in sequence, but the tasks are already running, so the total wait is set by
    // the slowest type.
    val judgmentResult = judgmentDeferred.await()
    val multipleChoiceResult = multipleChoiceDeferred.await()
    val fillBlankResult = fillBlankDeferred.await()

    // 检查是否有任何一种题型生成失败
    if (singleChoiceResult is Result.Error) return@coroutineScope singleChoiceResult
    // When several types fail, the error returned is the one checked first: single choice, then
    // judgment, multiple choice and fill-blank.
    if (judgmentResult is Result.Error) return@coroutineScope judgmentResult
    if (multipleChoiceResult is Result.Error) return@coroutineScope multipleChoiceResult
    if (fillBlankResult is Result.Error) return@coroutineScope fillBlankResult

    // 合并所有题目
    val allQuestions = mutableListOf<Question>()
    allQuestions.addAll((singleChoiceResult as Result.Success).data)
    allQuestions.addAll((judgmentResult as Result.Success).data)
    allQuestions.addAll((multipleChoiceResult as Result.Success).data)
    allQuestions.addAll((fillBlankResult as Result.Success).data)

    // 重新计算每题分值，确保总分为100：
    // - 基准分值为100除以题目总数（向下取整）
    // - 将余数分配到前若干题，避免出现总分不足100的情况
    val totalQuestions = allQuestions.size
    // With 7 questions, baseScore is 14 and scoreRemainder is 2. The first two questions get 15
    // and the other five get 14, for 100 in total. With 120 questions, baseScore is 0 and the
    // first 100 questions get 1 point each.
    val baseScore = if (totalQuestions > 0) 100 / totalQuestions else 0
    val scoreRemainder = if (totalQuestions > 0) 100 % totalQuestions else 0

    val normalizedQuestions = allQuestions.mapIndexed { index, question ->
        val adjustedScore = baseScore + if (index < scoreRemainder) 1 else 0
        // copy replaces only the score and keeps every other field of the generated question.
        question.copy(score = adjustedScore)
    }

    // 构建试卷对象
    val paper = Paper(
        id = UUID.randomUUID().toString(),
        title = "${topic}试卷",
        category = category,
        questions = normalizedQuestions,
        totalScore = 100, // 重新计算后总分为100
        timeLimit = 60,
        difficulty = difficulty,
        description = category,
        tags = listOf(topic, category),
        createdAt = LocalDateTime.now(),
        createdBy = ""
    )

    Result.Success(paper)
}
