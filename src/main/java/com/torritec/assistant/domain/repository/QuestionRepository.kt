package com.torritec.assistant.domain.repository

import com.torritec.assistant.domain.model.Question
import kotlinx.coroutines.flow.Flow

/**
 * 题目仓库接口
 */
interface QuestionRepository {

    /**
     * 获取所有题目
     */
    fun getQuestions(): Flow<List<Question>>

    /**
     * 根据ID获取题目
     */
    fun getQuestionById(id: String): Flow<Question?>

    /**
     * 保存题目
     */
    suspend fun saveQuestion(question: Question)

    /**
     * 删除题目
     */
    suspend fun deleteQuestion(question: Question)
}
