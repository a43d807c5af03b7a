/*
 * Room access for the questions table, where questions are grouped by paperId. The paperId reads
 * order by SQLite's rowid, so questions come back in the order their rows were inserted. The Flow
 * form tracks later writes, while the Direct form reads once.
 */
package com.torritec.assistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torritec.assistant.data.local.entity.QuestionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface QuestionDao {
    /**
     * No ORDER BY; use the paperId queries when insertion order matters.
     */
    @Query("SELECT * FROM questions")
    fun getAllQuestions(): Flow<List<QuestionEntity>>

    @Query("SELECT * FROM questions WHERE paperId = :paperId ORDER BY rowid ASC")
    fun getQuestionsByPaperId(paperId: String): Flow<List<QuestionEntity>>

    @Query("SELECT * FROM questions WHERE paperId = :paperId ORDER BY rowid ASC")
    suspend fun getQuestionsByPaperIdDirect(paperId: String): List<QuestionEntity>
    
    @Query("SELECT * FROM questions WHERE id = :id")
    fun getQuestionById(id: String): Flow<QuestionEntity?>
    
    /**
     * REPLACE removes the conflicting row and inserts a new one, so a replaced question gets a new
     * rowid and moves to the end of its paper's order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertQuestion(question: QuestionEntity)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertQuestions(questions: List<QuestionEntity>)
    
    @Update
    suspend fun updateQuestion(question: QuestionEntity)
    
    @Delete
    suspend fun deleteQuestion(question: QuestionEntity)
    
    @Query("DELETE FROM questions WHERE paperId = :paperId")
    suspend fun deleteQuestionsByPaperId(paperId: String)
    
    @Query("DELETE FROM questions")
    suspend fun deleteAllQuestions()
}
