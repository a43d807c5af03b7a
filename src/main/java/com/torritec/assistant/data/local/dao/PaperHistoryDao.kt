/*
 * Room access for paper_histories rows, which point at a paper through paperId. List queries order
 * by completedAt, newest first, and each Flow re-emits after writes to the table.
 */
package com.torritec.assistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torritec.assistant.data.local.entity.PaperHistoryEntity
import kotlinx.coroutines.flow.Flow

/**
 * 试卷历史记录 DAO
 */
@Dao
interface PaperHistoryDao {
    @Query("SELECT * FROM paper_histories ORDER BY completedAt DESC")
    fun getAllHistory(): Flow<List<PaperHistoryEntity>>
    
    @Query("SELECT * FROM paper_histories WHERE paperId = :paperId ORDER BY completedAt DESC")
    fun getHistoryByPaperId(paperId: String): Flow<List<PaperHistoryEntity>>
    
    @Query("SELECT * FROM paper_histories WHERE id = :historyId")
    fun getHistoryById(historyId: String): Flow<PaperHistoryEntity?>
    
    /**
     * REPLACE overwrites an existing record that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(history: PaperHistoryEntity)
    
    @Delete
    suspend fun deleteHistory(history: PaperHistoryEntity)
    
    /**
     * Clears every record of one paper in a single statement; if no rows match, the table is left
     * unchanged.
     */
    @Query("DELETE FROM paper_histories WHERE paperId = :paperId")
    suspend fun deleteHistoryByPaperId(paperId: String)
    
    @Query("DELETE FROM paper_histories")
    suspend fun deleteAllHistory()
}
