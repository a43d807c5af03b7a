package com.torritec.assistant.domain.repository

import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * 试卷仓库接口
 */
interface PaperRepository {

    /**
     * 获取所有试卷
     */
    fun getAllPapers(): Flow<List<Paper>>

    /**
     * 根据ID获取试卷
     */
    fun getPaperById(id: String): Flow<Paper?>

    /**
     * 根据分类获取试卷
     */
    suspend fun getPapersByCategory(category: String): Result<List<Paper>>

    /**
     * 保存试卷
     */
    suspend fun savePaper(paper: Paper): Result<Paper>

    /**
     * 删除试卷
     */
    suspend fun deletePaper(paper: Paper): Result<Unit>

    /**
     * 根据ID删除试卷
     */
    suspend fun deletePaperById(id: String): Result<Unit>

    /**
     * 获取所有测试历史
     */
    fun getAllHistory(): Flow<List<PaperHistory>>

    /**
     * 根据试卷ID获取历史
     */
    fun getHistoryByPaperId(paperId: String): Flow<List<PaperHistory>>

    /**
     * 根据历史ID获取历史
     */
    fun getHistoryById(historyId: String): Flow<PaperHistory?>

    /**
     * 保存测试历史
     */
    suspend fun saveHistory(history: PaperHistory): Result<PaperHistory>
}
