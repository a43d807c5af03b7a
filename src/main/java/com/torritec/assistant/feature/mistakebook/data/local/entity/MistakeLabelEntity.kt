/*
 * A named, colored label keyed by a string id, which REPLACE inserts overwrite.
 */
package com.torritec.assistant.feature.mistakebook.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mistake_labels")
data class MistakeLabelEntity(
    @PrimaryKey val id: String,
    val name: String,
    val color: String,
)
