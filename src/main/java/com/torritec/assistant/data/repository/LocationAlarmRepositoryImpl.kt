/*
 * Adapts the location-alarm DAO to the domain repository interface, converting stored entities to
 * LocationAlarm models on reads and models back to entities on writes. Reads come in two forms:
 * Flow-returning methods convert every list or row the DAO emits, and the suspend "Sync" methods
 * return a single snapshot. Each write wraps its DAO call in try/catch and reports failure as
 * Result.Error instead of throwing. The only state held is the injected DAO.
 */
package com.torritec.assistant.data.repository

import com.torritec.assistant.data.local.dao.LocationAlarmDao
import com.torritec.assistant.data.local.entity.toDomainModel
import com.torritec.assistant.data.local.entity.toEntity
import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.Result
import com.torritec.assistant.domain.repository.LocationAlarmRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Location Alarm Repository Implementation
 */
class LocationAlarmRepositoryImpl @Inject constructor(
    private val locationAlarmDao: LocationAlarmDao
) : LocationAlarmRepository {
    
    override fun getAllAlarms(): Flow<List<LocationAlarm>> {
        return locationAlarmDao.getAllAlarms().map { entities ->
            entities.map { it.toDomainModel() }
        }
    }
    
    override fun getAlarmById(id: Long): Flow<LocationAlarm?> {
        // A null emission, when no row matches the id, stays null rather than being converted.
        return locationAlarmDao.getAlarmById(id).map { it?.toDomainModel() }
    }
    
    override suspend fun getAlarmByIdSync(id: Long): LocationAlarm? {
        return locationAlarmDao.getAlarmByIdSync(id)?.toDomainModel()
    }
    
    override suspend fun getAllAlarmsSync(): List<LocationAlarm> {
        return locationAlarmDao.getAllAlarmsSync().map { it.toDomainModel() }
    }
    
    override fun getEnabledAlarms(): Flow<List<LocationAlarm>> {
        return locationAlarmDao.getEnabledAlarms().map { entities ->
            entities.map { it.toDomainModel() }
        }
    }
    
    override suspend fun saveAlarm(alarm: LocationAlarm): Result<LocationAlarm> {
        return try {
            val id = locationAlarmDao.insertAlarm(alarm.toEntity())
            // The returned model is a copy carrying the id that insertAlarm returned; the caller's
            // alarm object keeps its old id.
            Result.Success(alarm.copy(id = id))
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    override suspend fun updateAlarm(alarm: LocationAlarm): Result<Unit> {
        return try {
            locationAlarmDao.updateAlarm(alarm.toEntity())
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    override suspend fun deleteAlarm(alarm: LocationAlarm): Result<Unit> {
        return try {
            locationAlarmDao.deleteAlarm(alarm.toEntity())
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    override suspend fun deleteAlarmById(id: Long): Result<Unit> {
        return try {
            locationAlarmDao.deleteAlarmById(id)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    
    override suspend fun updateAlarmTriggered(
        id: Long,
        isTriggered: Boolean,
        triggeredAt: Long?
    ): Result<Unit> {
        return try {
            // An explicit triggeredAt always wins; otherwise the current time is stamped only when
            // triggering. For example, (7, true, null) stores now in millis, (7, false, null)
            // stores null, and (7, false, 1000) still stores 1000.
            val timestamp = triggeredAt ?: if (isTriggered) System.currentTimeMillis() else null
            locationAlarmDao.updateAlarmTriggered(id, isTriggered, timestamp)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
