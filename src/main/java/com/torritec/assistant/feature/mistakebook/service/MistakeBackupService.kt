package com.torritec.assistant.feature.mistakebook.service

/**
 * Returns Nothing, so callers can use it in an elvis or branch as an expression.
 */
private fun invalidBackup(message: String): Nothing {
    throw MistakeBackupException(message)
}
