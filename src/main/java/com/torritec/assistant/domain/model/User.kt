package com.torritec.assistant.domain.model

import java.time.LocalDateTime

/**
 * 用户数据类
 */
data class User(
    val id: String,
    val username: String,
    val email: String,
    val avatarUrl: String? = null,
    val phone: String? = null,
    val createdAt: LocalDateTime,
    val updatedAt: LocalDateTime,
    // VIP信息
    val isVip: Boolean = false,
    val vipExpireAt: LocalDateTime? = null,
    // 免费AI试卷数量
    val freePaperCount: Int = 10
)
