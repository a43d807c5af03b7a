/*
 * Converts LocalDateTime to and from ISO local date-time text for Moshi, so both directions share
 * one format with no zone or offset.
 */
package com.torritec.assistant.domain.model

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * LocalDateTime类型适配器，用于Moshi序列化/反序列化
 */
class LocalDateTimeAdapter {
    private val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
    
    @ToJson
    fun toJson(dateTime: LocalDateTime): String {
        return dateTime.format(formatter)
    }
    
    @FromJson
    fun fromJson(json: String): LocalDateTime {
        // Text in any other form makes parse throw a DateTimeParseException.
        return LocalDateTime.parse(json, formatter)
    }
}
