/*
 * Signals an invalid backup. fillInStackTrace returns the exception itself, so no stack trace is
 * recorded.
 */
package com.torritec.assistant.feature.mistakebook.service

class MistakeBackupException(message: String) : Exception(message) {
    override fun fillInStackTrace(): Throwable = this
}
