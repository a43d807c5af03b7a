/*
 * A person keyed by string id; created_at sets the order in which the DAO lists people.
 */
package com.torritec.assistant.feature.mistakebook.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "people")
data class PersonEntity(
    @PrimaryKey val id: String,
    val name: String,
    val grade: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
)
