/*
 * Converts people, labels and mistakes to and from org.json objects, field by field, using the
 * same key for each field in both directions. The readers use opt getters, so an absent key gives
 * an empty string or the stated default instead of throwing. On the way in, mistakes drop images
 * that have no clean path and drop blank label ids. Each image is kept here as one object holding
 * both its paths, unlike the parallel path arrays the repository stores.
 */
package com.torritec.assistant.feature.mistakebook.data.repository

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeLabel
import com.torritec.assistant.feature.mistakebook.domain.model.Person
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_PENDING
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes every Person field under a key of the same name, which is the key personFromJson reads
 * back.
 */
internal fun personToJson(person: Person): JSONObject = JSONObject().apply {
    put("id", person.id)
    put("name", person.name)
    put("grade", person.grade)
    put("createdAt", person.createdAt)
}

/**
 * A missing createdAt is replaced with the current time at read time, so reading the same
 * incomplete JSON twice can give different timestamps.
 */
internal fun personFromJson(json: JSONObject): Person = Person(
    id = json.optString("id"),
    name = json.optString("name"),
    grade = json.optString("grade"),
    createdAt = json.optLong("createdAt", System.currentTimeMillis())
)

internal fun labelToJson(label: MistakeLabel): JSONObject = JSONObject().apply {
    put("id", label.id)
    put("name", label.name)
    put("color", label.color)
}

internal fun labelFromJson(json: JSONObject): MistakeLabel = MistakeLabel(
    id = json.optString("id"),
    name = json.optString("name"),
    color = json.optString("color", "#165DFF")
)

internal fun mistakeToJson(mistake: Mistake): JSONObject = JSONObject().apply {
    put("id", mistake.id)
    put("personId", mistake.personId)
    put("subject", mistake.subject)
    put("grade", mistake.grade)
    put("knowledge", mistake.knowledge)
    put("reason", mistake.reason)
    // Each image becomes one object holding both paths, so the origin and clean path of an image
    // cannot drift apart.
    put("images", JSONArray().apply {
        mistake.images.forEach { image ->
            put(JSONObject().apply {
                put("originPath", image.originPath)
                put("cleanPath", image.cleanPath)
            })
        }
    })
    put("stemText", mistake.stemText)
    put("wrongAnswer", mistake.wrongAnswer)
    put("rightAnswer", mistake.rightAnswer)
    put("answerSource", mistake.answerSource)
    put("analysis", mistake.analysis)
    put("analysisSource", mistake.analysisSource)
    put("note", mistake.note)
    put("labelIds", JSONArray(mistake.labelIds))
    put("status", mistake.status)
    put("createdAt", mistake.createdAt)
    put("lastReviewAt", mistake.lastReviewAt)
    put("reviewCount", mistake.reviewCount)
}

/**
 * Missing arrays read as empty. Null or non-object image entries become empty objects, and their
 * blank cleanPath then removes them, so [{"originPath":"a","cleanPath":"b"},null] yields one image
 * (a, b); blank label ids are dropped the same way. A missing status falls back to STATUS_PENDING,
 * missing counters to zero, and a missing createdAt to the current time.
 */
internal fun mistakeFromJson(json: JSONObject): Mistake = Mistake(
    id = json.optString("id"),
    personId = json.optString("personId"),
    subject = json.optString("subject", "数学"),
    grade = json.optString("grade"),
    knowledge = json.optString("knowledge"),
    reason = json.optString("reason"),
    images = (json.optJSONArray("images") ?: JSONArray()).let { array ->
        List(array.length()) { index ->
            val item = array.optJSONObject(index) ?: JSONObject()
            // originPath may stay blank here; only a blank cleanPath excludes the image in the
            // filter below.
            MistakeImage(
                originPath = item.optString("originPath"),
                cleanPath = item.optString("cleanPath")
            )
        }
    }.filter { it.cleanPath.isNotBlank() },
    stemText = json.optString("stemText"),
    wrongAnswer = json.optString("wrongAnswer"),
    rightAnswer = json.optString("rightAnswer"),
    answerSource = json.optString("answerSource"),
    analysis = json.optString("analysis"),
    analysisSource = json.optString("analysisSource"),
    note = json.optString("note"),
    labelIds = (json.optJSONArray("labelIds") ?: JSONArray()).let { array ->
        List(array.length()) { index -> array.optString(index) }
    }.filter { it.isNotBlank() },
    status = json.optInt("status", STATUS_PENDING),
    createdAt = json.optLong("createdAt", System.currentTimeMillis()),
    lastReviewAt = json.optLong("lastReviewAt", 0L),
    reviewCount = json.optInt("reviewCount", 0)
)
