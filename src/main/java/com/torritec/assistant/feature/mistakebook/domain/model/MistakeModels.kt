/*
 * Defines status codes, an image limit, id generation, picker option lists and a factory for blank
 * Mistake records. The factory takes its id from newId and starts each record pending, with
 * lastReviewAt and reviewCount both zero.
 */
package com.torritec.assistant.feature.mistakebook.domain.model

import java.util.UUID

// Status codes for Mistake.status.
const val STATUS_PENDING = 0
const val STATUS_MASTERED = 1

const val MAX_IMAGES = 10

/**
 * The id is the prefix, a hyphen, then a random UUID, so prefix "mistake" gives "mistake-"
 * followed by 36 characters.
 */
fun newId(prefix: String): String = "$prefix-${UUID.randomUUID()}"

// Picker option lists.
val SUBJECTS = listOf("语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治", "其他")
val GRADES = listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
    "初一", "初二", "初三", "高一", "高二", "高三")
val REASONS = listOf("概念不清", "计算失误", "审题错误", "方法不会", "思路不熟", "粗心大意", "时间不足", "其他")

/** Fresh editable mistake for one person. */
fun createEmptyMistake(
    personId: String,
    grade: String = "",
    subject: String = "数学",
): Mistake = Mistake(
    id = newId("mistake"),
    personId = personId,
    subject = subject,
    grade = grade,
    knowledge = "",
    reason = "",
    images = emptyList(),
    stemText = "",
    wrongAnswer = "",
    rightAnswer = "",
    answerSource = "",
    analysis = "",
    analysisSource = "",
    note = "",
    labelIds = emptyList(),
    status = STATUS_PENDING,
    createdAt = System.currentTimeMillis(),
    lastReviewAt = 0L,
    reviewCount = 0,
)
