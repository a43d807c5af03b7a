/*
 * Immutable id, title and nullable address copied from a stored alarm.
 */
package com.torritec.assistant.presentation

data class AlarmRingInfo(val id: Long, val title: String, val address: String?)
