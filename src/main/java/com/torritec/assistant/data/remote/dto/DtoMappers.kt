/*
 * Converts user, paper and question DTOs into domain models, parsing ISO date-time strings with
 * one shared formatter and difficulty names with Difficulty.valueOf. Malformed input throws from
 * these parsers instead of producing a partial model.
 */
package com.torritec.assistant.data.remote.dto

import com.torritec.assistant.domain.model.Difficulty
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.domain.model.User
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// DTO 到 Domain Model 转换扩展函数
// 用于在 API 数据层和领域层之间进行数据转换

private val formatter = DateTimeFormatter.ISO_DATE_TIME

/**
 * 将 UserDto 转换为 User (Domain Model)
 */
fun UserDto.toDomainModel(): User {
    // ISO_DATE_TIME also accepts a trailing offset or zone, which LocalDateTime.parse drops, so
    // the clock time is kept as written rather than converted. A null vipExpireAt stays null
    // instead of being parsed.
    return User(
        id = id,
        username = username,
        email = email,
        avatarUrl = avatarUrl,
        phone = phone,
        createdAt = LocalDateTime.parse(createdAt, formatter),
        updatedAt = LocalDateTime.parse(updatedAt, formatter),
        isVip = isVip,
        vipExpireAt = vipExpireAt?.let { LocalDateTime.parse(it, formatter) },
        freePaperCount = freePaperCount
    )
}

/**
 * 将 PaperDto 转换为 Paper (Domain Model)
 */
fun PaperDto.toDomainModel(): Paper {
    // Questions are converted one by one in their original order. The difficulty must match a
    // Difficulty constant name exactly, including case, or valueOf throws
    // IllegalArgumentException.
    return Paper(
        id = id,
        title = title,
        description = description,
        questions = questions.map { it.toDomainModel() },
        totalScore = totalScore,
        timeLimit = timeLimit,
        difficulty = Difficulty.valueOf(difficulty),
        category = category,
        tags = tags,
        createdAt = LocalDateTime.parse(createdAt, formatter),
        createdBy = createdBy
    )
}

/**
 * 将 QuestionDto 转换为 Question (Domain Model)
 */
fun QuestionDto.toDomainModel(): Question {
    // The options and tags values are passed on as they are, without conversion.
    return Question(
        id = id,
        title = title,
        content = content,
        options = options,
        correctAnswer = correctAnswer,
        explanation = explanation,
        difficulty = Difficulty.valueOf(difficulty),
        category = category,
        tags = tags,
        score = score
    )
}
