/*
 * Lists schedule modes, each carrying a display label.
 */
package com.torritec.assistant.domain.model

enum class TriggerMode(val displayName: String) {
    DAILY("每天"),
    WORKDAY("工作日"),
    WEEKLY("每周")
}
