/*
 * Room data access for the location_alarms table. The Flow queries stream the alarm list or a
 * single alarm, and Room re-emits them after writes to the table. The suspend functions read once
 * or change rows. Trigger state is written by id alone, without loading the row first.
 */
package com.torritec.assistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torritec.assistant.data.local.entity.LocationAlarmEntity
import kotlinx.coroutines.flow.Flow

/**
 * 位置提醒 DAO
 */
@Dao
interface LocationAlarmDao {
    
    @Query("SELECT * FROM location_alarms ORDER BY createdAt DESC")
    fun getAllAlarms(): Flow<List<LocationAlarmEntity>>
    
    @Query("SELECT * FROM location_alarms WHERE id = :id")
    fun getAlarmById(id: Long): Flow<LocationAlarmEntity?>
    
    /**
     * One-shot read for callers inside a coroutine; returns null when no row has this id.
     */
    @Query("SELECT * FROM location_alarms WHERE id = :id")
    suspend fun getAlarmByIdSync(id: Long): LocationAlarmEntity?
    
    @Query("SELECT * FROM location_alarms WHERE isEnabled = 1")
    fun getEnabledAlarms(): Flow<List<LocationAlarmEntity>>
    
    @Query("SELECT * FROM location_alarms")
    suspend fun getAllAlarmsSync(): List<LocationAlarmEntity>
    
    /**
     * REPLACE swaps out any row with the same primary key, and the call returns the inserted row's
     * rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlarm(alarm: LocationAlarmEntity): Long
    
    @Update
    suspend fun updateAlarm(alarm: LocationAlarmEntity)
    
    @Delete
    suspend fun deleteAlarm(alarm: LocationAlarmEntity)
    
    @Query("DELETE FROM location_alarms WHERE id = :id")
    suspend fun deleteAlarmById(id: Long)
    
    @Query("UPDATE location_alarms SET isTriggered = :isTriggered, lastTriggeredAt = :triggeredAt WHERE id = :id")
    suspend fun updateAlarmTriggered(id: Long, isTriggered: Boolean, triggeredAt: Long?)
    
    @Query("DELETE FROM location_alarms")
    suspend fun deleteAllAlarms()
}
