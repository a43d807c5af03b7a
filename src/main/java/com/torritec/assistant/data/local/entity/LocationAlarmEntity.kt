package com.torritec.assistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 地点闹钟数据库实体
 */
@Entity(tableName = "location_alarms")
data class LocationAlarmEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val title: String,
    
    // 目标地点
    val latitude: Double,
    val longitude: Double,
    val address: String? = null,
    
    // 触发半径（米）
    val radiusMeters: Int = 1000,
    
    // 时间段
    val startTimeHour: Int,
    val startTimeMinute: Int,
    val endTimeHour: Int,
    val endTimeMinute: Int,
    
    // 重复日期
    val daysOfWeek: String,
    
    // 触发模式，默认 WEEKLY
    val triggerMode: String = "WEEKLY",
    
    // 是否已启用
    val isEnabled: Boolean = true,
    
    // 是否已触发
    val isTriggered: Boolean = false,
    
    // 上次触发时间
    val lastTriggeredAt: Long? = null,
    
    // 创建时间
    val createdAt: Long = System.currentTimeMillis()
)
