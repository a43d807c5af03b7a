/*
 * Room queries over three tables: people, mistake_labels and mistakes. The observe methods return
 * Flows that Room re-runs whenever the queried table changes. The get methods read once inside a
 * coroutine. Inserts use REPLACE, so saving a row whose id already exists overwrites it. No
 * foreign keys tie the tables, so a mistake refers to its person only through person_id.
 * importBackup groups three bulk inserts into one transaction.
 */
package com.torritec.assistant.feature.mistakebook.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.MistakeLabelEntity
import com.torritec.assistant.feature.mistakebook.data.local.entity.PersonEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MistakeDao {

    @Query("SELECT * FROM people ORDER BY created_at ASC")
    fun observePeople(): Flow<List<PersonEntity>>

    @Query("SELECT * FROM people WHERE id = :personId LIMIT 1")
    suspend fun getPerson(personId: String): PersonEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPerson(person: PersonEntity)

    /**
     * Returns the number of rows matched by primary key, so 0 means no person had that id and
     * nothing was written.
     */
    @Update
    suspend fun updatePerson(person: PersonEntity): Int

    /**
     * Only the people row is removed; mistakes carrying this person_id stay in their table.
     */
    @Query("DELETE FROM people WHERE id = :personId")
    suspend fun deletePerson(personId: String)

    @Query("SELECT * FROM mistake_labels ORDER BY name ASC")
    fun observeLabels(): Flow<List<MistakeLabelEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveLabel(label: MistakeLabelEntity)

    @Query("DELETE FROM mistake_labels WHERE id = :labelId")
    suspend fun deleteLabel(labelId: String)

    /**
     * Rows are ordered by last_review_at, most recent first, and ties are broken by newer
     * created_at. For example, a row reviewed at 200 comes before one reviewed at 100, and two
     * rows both at 100 are ordered by created_at descending.
     */
    @Query("SELECT * FROM mistakes ORDER BY last_review_at DESC, created_at DESC")
    fun observeAllMistakes(): Flow<List<MistakeEntity>>

    @Query("SELECT * FROM mistakes ORDER BY last_review_at DESC, created_at DESC")
    suspend fun getAllMistakes(): List<MistakeEntity>

    @Query("SELECT * FROM mistakes WHERE person_id = :personId ORDER BY last_review_at DESC, created_at DESC")
    fun observeMistakes(personId: String): Flow<List<MistakeEntity>>

    @Query("SELECT * FROM mistakes WHERE person_id = :personId ORDER BY last_review_at DESC, created_at DESC")
    suspend fun getMistakes(personId: String): List<MistakeEntity>

    @Query("SELECT * FROM mistakes WHERE id = :mistakeId LIMIT 1")
    suspend fun getMistake(mistakeId: String): MistakeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMistakes(mistakes: List<MistakeEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveMistake(mistake: MistakeEntity)

    /**
     * Performs the same REPLACE insert as insertMistakes under another name.
     */
    suspend fun saveMistakes(mistakes: List<MistakeEntity>) = insertMistakes(mistakes)

    @Query("UPDATE mistakes SET status = :status WHERE id IN (:mistakeIds)")
    suspend fun updateStatus(mistakeIds: List<String>, status: Int)

    /**
     * review_count is incremented inside the SQL, so no prior read is needed; an unknown id
     * matches no row and changes nothing.
     */
    @Query("UPDATE mistakes SET status = :status, last_review_at = :reviewedAt, review_count = review_count + 1 WHERE id = :mistakeId")
    suspend fun markReviewed(mistakeId: String, status: Int, reviewedAt: Long)

    @Query("DELETE FROM mistakes WHERE id = :mistakeId")
    suspend fun deleteMistake(mistakeId: String)

    @Query("DELETE FROM mistakes WHERE id IN (:mistakeIds)")
    suspend fun deleteMistakes(mistakeIds: List<String>)

    @Query("DELETE FROM mistakes")
    suspend fun clearMistakes()

    @Query("DELETE FROM people")
    suspend fun clearPeople()

    @Query("DELETE FROM mistake_labels")
    suspend fun clearLabels()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun importBackupPeople(people: List<PersonEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun importBackupLabels(labels: List<MistakeLabelEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun importBackupMistakes(mistakes: List<MistakeEntity>)

    /**
     * Room runs the body as one transaction, so if any insert throws, none of the three lists is
     * kept. Existing rows are not cleared first: rows with matching ids are replaced and all other
     * rows stay unless the separate clear methods run.
     */
    @Transaction
    suspend fun importBackup(
        people: List<PersonEntity>,
        labels: List<MistakeLabelEntity>,
        mistakes: List<MistakeEntity>,
    ) {
        // The inserts run in order: people, then labels, then mistakes.
        importBackupPeople(people)
        importBackupLabels(labels)
        importBackupMistakes(mistakes)
    }
}
