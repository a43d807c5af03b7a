package com.torritec.assistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户信息实体 - 存储在数据库中
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey
    val id: String,
    val username: String,
    val email: String,
    val avatarUrl: String? = null,
    val phone: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val isVip: Boolean = false,
    val vipExpireAt: Long? = null,
    val freePaperCount: Int = 10
)
