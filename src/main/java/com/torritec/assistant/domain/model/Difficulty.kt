package com.torritec.assistant.domain.model

/**
 * 题目难度
 */
enum class Difficulty {
    /**
     * Declaration order sets ordinal and compareTo, so keep easiest-to-hardest order.
     */
    EASY,    // 简单
    MEDIUM,  // 中等
    HARD     // 困难
}
