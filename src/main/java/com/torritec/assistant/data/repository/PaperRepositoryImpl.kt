/*
 * Maps papers, their questions and attempt history between domain models and local DAO entities.
 * Reads return Flows that rebuild domain objects whenever the underlying tables emit, joining
 * paper rows with question rows. Writes and deletes are suspend functions that catch any Exception
 * and return it as Result.Error instead of throwing. Questions sit in their own table with their
 * paper's id, while each paper row also keeps their ids as a comma-separated string.
 */
package com.torritec.assistant.data.repository

import com.torritec.assistant.data.local.dao.PaperDao
import com.torritec.assistant.data.local.dao.PaperHistoryDao
import com.torritec.assistant.data.local.dao.QuestionDao
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.data.local.entity.toEntity
import com.torritec.assistant.data.remote.api.PaperApiService
import com.torritec.assistant.domain.model.Paper
import com.torritec.assistant.domain.model.PaperHistory
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.PaperRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class PaperRepositoryImpl @Inject constructor(
    private val paperDao: PaperDao,
    private val questionDao: QuestionDao,
    private val paperHistoryDao: PaperHistoryDao,
    private val paperApiService: PaperApiService
) : PaperRepository {
    
    override fun getAllPapers(): Flow<List<Paper>> {
        // 合并试卷和题目数据
        return paperDao.getAllPapers().combine(
            questionDao.getAllQuestions()
        ) { papers, allQuestions ->
            papers.map { paperEntity ->
                val questionIds = paperEntity.questionIds.split(",").filter { it.isNotEmpty() }
                // Empty pieces from the split are dropped, so "a,,b" gives [a, b] and a blank
                // string gives no ids; matched questions keep the order the question table emits,
                // not the order of this id list.
                val questions = allQuestions.filter { it.id in questionIds }
                paperEntity.toDomainModel(questions.map { it.toDomainModel() })
            }
        }
    }
    
    /**
     * Questions are matched by their paper id, not by the stored id string; combine re-emits when
     * either side changes, and a missing paper gives null.
     */
    override fun getPaperById(id: String): Flow<Paper?> {
        // 同时监听试卷和题目变化
        return paperDao.getPaperById(id).combine(
            questionDao.getQuestionsByPaperId(id)
        ) { paperEntity, questions ->
            paperEntity?.toDomainModel(questions.map { it.toDomainModel() })
        }
    }
    
    /**
     * Always succeeds with an empty list, whatever the category.
     */
    override suspend fun getPapersByCategory(category: String): Result<List<Paper>> {
        return try {
            // 暂不按分类查询，始终返回空列表
            Result.Success(emptyList())
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    override suspend fun savePaper(paper: Paper): Result<Paper> {
        return try {
            println("=== 开始保存试卷: ${paper.title} ===")
            println("=== 题目数量: ${paper.questions.size} ===")
            
            // 先保存试卷本身（包含题目ID列表）
            val questionIds = paper.questions.map { it.id }
            // The paper row is written before its questions and stores their ids in the order of
            // paper.questions.
            paperDao.insertPaper(paper.toEntity(questionIds))
            println("=== 试卷保存成功，questionIds: $questionIds ===")
            
            // 再保存每个题目（关联到试卷ID）
            paper.questions.forEachIndexed { index, question ->
                questionDao.insertQuestion(question.toEntity(paper.id, question.type.name))
                println("=== 题目 ${index + 1} 保存成功: ${question.title} (ID: ${question.id}) ===")
            }
            
            // 验证保存是否成功
            val savedQuestions = questionDao.getQuestionsByPaperIdDirect(paper.id)
            println("=== 数据库中保存的题目数量: ${savedQuestions.size} ===")
            
            Result.Success(paper)
        } catch (e: Exception) {
            // Any failure in the inserts or the reread lands here and is returned, not rethrown.
            println("=== 保存试卷失败: ${e.javaClass.simpleName} - ${e.message} ===")
            e.printStackTrace()
            Result.Error(e)
        }
    }
    
    /**
     * Questions go first, matched by paper id; the paper entity to delete is rebuilt from the
     * paper's current question list.
     */
    override suspend fun deletePaper(paper: Paper): Result<Unit> {
        return try {
            // 先删除关联的题目
            questionDao.deleteQuestionsByPaperId(paper.id)
            // 再删除试卷
            val questionIds = paper.questions.map { it.id }
            paperDao.deletePaper(paper.toEntity(questionIds))
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    /**
     * Same order as deletePaper, but needs only the id, so no question list is required.
     */
    override suspend fun deletePaperById(id: String): Result<Unit> {
        return try {
            // 先删除关联的题目
            questionDao.deleteQuestionsByPaperId(id)
            // 再删除试卷
            paperDao.deletePaperById(id)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    /**
     * Entities convert one-to-one, so an empty table emits an empty list.
     */
    override fun getAllHistory(): Flow<List<PaperHistory>> {
        return paperHistoryDao.getAllHistory().map { entities ->
            entities.map { it.toDomainModel() }
        }
    }
    
    override fun getHistoryByPaperId(paperId: String): Flow<List<PaperHistory>> {
        return paperHistoryDao.getHistoryByPaperId(paperId).map { entities ->
            entities.map { it.toDomainModel() }
        }
    }
    
    /**
     * Emits null while no entry has this id.
     */
    override fun getHistoryById(historyId: String): Flow<PaperHistory?> {
        return paperHistoryDao.getHistoryById(historyId).map { entity ->
            entity?.toDomainModel()
        }
    }
    
    override suspend fun saveHistory(history: PaperHistory): Result<PaperHistory> {
        return try {
            paperHistoryDao.insertHistory(history.toEntity())
            // Returns the same history object passed in, not a reread of the stored row.
            Result.Success(history)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
