/*
 * One row per recorded mistake, linked to a person through person_id. Image lists and label ids
 * are stored as JSON text in single columns rather than in separate tables.
 */
package com.torritec.assistant.feature.mistakebook.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The person_id index serves the DAO queries that filter mistakes by person.
 */
@Entity(
    tableName = "mistakes",
    indices = [Index("person_id")],
)
/**
 * last_review_at and created_at set the order of every mistake list in the DAO, and markReviewed
 * updates status, last_review_at and review_count together.
 */
data class MistakeEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "person_id") val personId: String,
    val subject: String,
    val grade: String,
    val knowledge: String,
    val reason: String,
    @ColumnInfo(name = "origin_images_json") val originImagesJson: String,
    @ColumnInfo(name = "clean_images_json") val cleanImagesJson: String,
    @ColumnInfo(name = "stem_text") val stemText: String,
    @ColumnInfo(name = "wrong_answer") val wrongAnswer: String,
    @ColumnInfo(name = "right_answer") val rightAnswer: String,
    @ColumnInfo(name = "answer_source") val answerSource: String,
    val analysis: String,
    @ColumnInfo(name = "analysis_source") val analysisSource: String,
    val note: String,
    @ColumnInfo(name = "label_ids_json") val labelIdsJson: String,
    val status: Int,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "last_review_at") val lastReviewAt: Long,
    @ColumnInfo(name = "review_count") val reviewCount: Int,
)
