/*
 * Turns one mistake image into new mistakes, one for each crop region, each with its own saved
 * image pair and recognized stem text. Both the original and the clean bitmap are loaded,
 * whole-image OCR runs once, and then each region is cropped from both, saved and read for text.
 * Nested finally blocks recycle every bitmap, and on any failure the pairs saved so far are
 * deleted before the error is rethrown.
 */
package com.torritec.assistant.feature.mistakebook.presentation.viewmodel

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeCropRegion
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeImage
import com.torritec.assistant.feature.mistakebook.domain.model.createEmptyMistake
import com.torritec.assistant.feature.mistakebook.domain.model.newId

import kotlinx.coroutines.CoroutineScope

internal class MistakeEditorSplitImage(
    private val model: MistakeEditorViewModel,
    private val image: MistakeImage,
    private val regions: List<MistakeCropRegion>,
    private val source: Mistake
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Mistake> {
        val sourceBitmap = model.imageStore.loadBitmap(image.originPath, 2048)
            ?: error("原图读取失败")
        // Holds each saved pair so that a failure in a later region can delete the earlier ones.
        val createdImages = mutableListOf<MistakeImage>()
        try {
            val cleanBitmap = model.imageStore.loadBitmap(image.cleanPath, 2048)
                ?: error("题图读取失败")
            try {
                // A failing whole-image OCR gives null instead of aborting, and recognizeRegion
                // then gets null lines.
                val ocrLines = kotlin.runCatching { model.ocrService.recognize(cleanBitmap) }.getOrNull()
                return regions.mapIndexed { index, region ->
                    if (regions.size > 1) model.setBusy("正在识别第 ${index + 1}/${regions.size} 题")
                    val origin = model.cropBitmap(sourceBitmap, region)
                    try {
                        val clean = model.cropBitmap(cleanBitmap, region)
                        try {
                            val saved = model.imageStore.savePair(origin, clean).also(createdImages::add)
                            val text = model.ocrService.recognizeRegion(ocrLines, cleanBitmap, region, clean).trim()
                            // A blank region aborts the whole split, so nothing is returned even
                            // if earlier regions succeeded.
                            if (text.isBlank()) error("第 ${index + 1} 框未识别到文字，请调整框选范围")
                            // Person, grade, subject, knowledge and reason come from the source,
                            // while the id is fresh and the images hold only this region's pair.
                            createEmptyMistake(source.personId, source.grade, source.subject).copy(
                                id = newId("mistake"),
                                knowledge = source.knowledge,
                                reason = source.reason,
                                images = listOf(saved),
                                stemText = text
                            )
                        } finally {
                            clean.recycle()
                        }
                    } finally {
                        origin.recycle()
                    }
                }
            } finally {
                cleanBitmap.recycle()
            }
        } catch (throwable: Throwable) {
            // Remove the images already saved for this split before rethrowing
            model.imageStore.deleteImages(createdImages)
            throw throwable
        } finally {
            sourceBitmap.recycle()
        }
    }
}
