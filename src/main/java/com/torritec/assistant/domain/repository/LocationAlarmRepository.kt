package com.torritec.assistant.domain.repository

import com.torritec.assistant.domain.model.LocationAlarm
import com.torritec.assistant.domain.model.Result
import kotlinx.coroutines.flow.Flow

/**
 * 位置闹钟仓库接口
 */
interface LocationAlarmRepository {

    /**
     * 获取所有闹钟
     */
    fun getAllAlarms(): Flow<List<LocationAlarm>>

    /**
     * 获取启用的闹钟
     */
    fun getEnabledAlarms(): Flow<List<LocationAlarm>>

    /**
     * 根据ID获取闹钟
     */
    fun getAlarmById(id: Long): Flow<LocationAlarm?>

    /**
     * 同步获取所有闹钟
     */
    suspend fun getAllAlarmsSync(): List<LocationAlarm>

    /**
     * 根据ID同步获取闹钟
     */
    suspend fun getAlarmByIdSync(id: Long): LocationAlarm?

    /**
     * 保存闹钟
     */
    suspend fun saveAlarm(alarm: LocationAlarm): Result<LocationAlarm>

    /**
     * 更新闹钟
     */
    suspend fun updateAlarm(alarm: LocationAlarm): Result<Unit>

    /**
     * 删除闹钟
     */
    suspend fun deleteAlarm(alarm: LocationAlarm): Result<Unit>

    /**
     * 根据ID删除闹钟
     */
    suspend fun deleteAlarmById(id: Long): Result<Unit>

    /**
     * 更新闹钟触发状态
     */
    suspend fun updateAlarmTriggered(
        id: Long,
        isTriggered: Boolean,
        triggeredAt: Long? = null
    ): Result<Unit>
}
