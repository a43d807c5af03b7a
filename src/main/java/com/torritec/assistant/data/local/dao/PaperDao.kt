/*
 * Room access for the papers table. Reads are Flows that re-emit after writes to the table, and
 * writes are suspend calls keyed on the String id.
 */
package com.torritec.assistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torritec.assistant.data.local.entity.PaperEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PaperDao {
    /**
     * Emits again after any write to papers, most recently created first.
     */
    @Query("SELECT * FROM papers ORDER BY createdAt DESC")
    fun getAllPapers(): Flow<List<PaperEntity>>
    
    @Query("SELECT * FROM papers WHERE id = :id")
    fun getPaperById(id: String): Flow<PaperEntity?>

    /**
     * Returns only papers whose createdBy equals userId, newest first; an unknown id yields an
     * empty list.
     */
    @Query("SELECT * FROM papers WHERE createdBy = :userId ORDER BY createdAt DESC")
    fun getPapersByUserId(userId: String): Flow<List<PaperEntity>>
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPaper(paper: PaperEntity)
    
    /**
     * Matches by primary key, so a paper not yet stored is not written and not inserted.
     */
    @Update
    suspend fun updatePaper(paper: PaperEntity)
    
    @Delete
    suspend fun deletePaper(paper: PaperEntity)
    
    @Query("DELETE FROM papers WHERE id = :id")
    suspend fun deletePaperById(id: String)
    
    @Query("DELETE FROM papers")
    suspend fun deleteAllPapers()
}
