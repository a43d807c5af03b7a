/*
 * Runs ML Kit Chinese text recognition over page photos and over single question boxes cut from
 * them, and returns text rebuilt in reading order. Each input is first enlarged, grayed and
 * contrast-stretched into a new bitmap, and every line box found is divided by the enlargement
 * factor so it lands back in the caller's pixel coordinates. For a box, lines already found by a
 * whole-page pass are reused first, and the crop is recognized again only when those lines hold
 * fewer letters and digits than the box's area suggests. One mutex serializes every recognition,
 * and every enhanced copy is recycled once it has been read.
 */
package com.torritec.assistant.feature.mistakebook.service

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeCropRegion

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 错题本的 OCR。识别前先放大、灰度化并提升对比度，再交给 ML Kit 中文识别。
 *
 * 增强只做放大与灰度 + 轻度对比度拉伸，不做黑白二值化。
 *
 * 在增强图上识别得到的每一行包围框，都按 [Enhanced.scale] 还原到原图坐标。
 */
@Singleton
class MistakeOcrService @Inject constructor() {

    /**
     * Built on first use and shared by every call, since the service is a singleton.
     */
    private val recognizer by lazy { TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build()) }

    // 所有识别串行化。
    private val mutex = Mutex()

    /**
     * 识别整页（页面），返回带行级包围框的结果。
     * 用 [PAGE_OCR_EDGE] 作为放大上限。
     */
    suspend fun recognize(bitmap: Bitmap): OcrResult = withContext(Dispatchers.Default) {
        // Takes the lock before calling recognizeLocked, so a page pass and a box pass never run
        // on the recognizer at once.
        mutex.withLock { recognizeLocked(bitmap, PAGE_OCR_EDGE) }
    }

    /**
     * 识别一个框。返回它的文字内容。
     *
     * 优先取整页 [pageResult] 中落在该框内的行；有效字符少于按面积估算的量时，再单独识别 [crop]，
     * 取有效字符更多的结果。[pageBitmap] 的尺寸用于把归一化框换成像素坐标。
     */
    suspend fun recognizeRegion(
        pageResult: OcrResult?,
        pageBitmap: Bitmap,
        region: MistakeCropRegion,
        crop: Bitmap
    ): String = withContext(Dispatchers.Default) {
        mutex.withLock {
            // 1) 先取整页 OCR 里落在框内的行。
            val fromPage = pageResult?.let {
                // The page result's boxes were already scaled back to the page bitmap's pixels, so
                // the normalized region is turned into pixels with that same bitmap's size.
                pickRegionText(it, region, pageBitmap.width, pageBitmap.height)
            }.orEmpty().trim()
            var best = fromPage
            var bestCount = meaningfulCount(best)

            // 2) 整页结果少于估算量（或无法估算）时，单独识别框图补救。
            val expected = expectedChars(pageResult, region)
            // Example: 400 meaningful page characters and a region of 0.5 by 0.4 give 400 × 0.2 ×
            // 0.6 = 48 expected, so 30 characters taken from the page lines trigger a crop pass.
            val ocrLooksShort = pageResult == null || expected == 0 || bestCount < expected
            if (ocrLooksShort) {
                // A failed crop recognition becomes empty text, so the page text is kept.
                val fromCrop = runCatching { recognizeLocked(crop, CROP_OCR_EDGE).text }
                    .getOrNull().orEmpty().trim()
                if (meaningfulCount(fromCrop) > bestCount) {
                    best = fromCrop
                    bestCount = meaningfulCount(fromCrop)
                }
                // 两路都仍不足时，再做一次带锐化的增强识别，结果更好才采纳。
                if (expected > 0 && bestCount < expected) {
                    // The sharpened pass calls process directly, so it gets no retry on the plain
                    // crop; only its text is used, not its boxes.
                    val strong = enhance(crop, CROP_OCR_EDGE, sharpen = true)
                    try {
                        val txt = runCatching { process(strong.bitmap, strong.scale) }
                            .getOrNull()?.text.orEmpty().trim()
                        if (meaningfulCount(txt) > bestCount) best = txt
                    } finally {
                        // Recycles only the enhanced copy and leaves the caller's crop alone.
                        if (strong.bitmap !== crop) strong.bitmap.recycle()
                    }
                }
            }
            best
        }
    }

    /**
     * Expects the caller to hold the mutex. Its result boxes are in the coordinates of input.
     */
    private suspend fun recognizeLocked(input: Bitmap, capEdge: Int): OcrResult {
        val enhanced = enhance(input, capEdge)
        try {
            val first = process(enhanced.bitmap, enhanced.scale)
            // 捕到 ≥8 个有效字符视为可用；否则补一次原图识别，取有效字符更多的结果。
            if (meaningfulCount(first.text) >= 8) return first
            // The retry on the unenhanced input uses scale 1, so its boxes need no rescaling.
            val retry = runCatching { process(input, 1f) }.getOrNull()
            return if (retry != null && meaningfulCount(retry.text) > meaningfulCount(first.text)) retry else first
        } finally {
            if (enhanced.bitmap !== input) enhanced.bitmap.recycle()
        }
    }

    /**
     * 该框内应有多少有效字符（用于判定整页结果是否已读全该框）。
     * 按整页字符数 × 框面积 × 0.6 粗估，至少 12；整页为空或无字时返回 0。
     */
    private fun expectedChars(pageResult: OcrResult?, region: MistakeCropRegion): Int {
        pageResult ?: return 0
        val pageChars = meaningfulCount(pageResult.text).toFloat()
        if (pageChars <= 0f) return 0
        // An inverted region gives a negative product that clamps to 0, which still yields the
        // floor of 12.
        val area = ((region.right - region.left) * (region.bottom - region.top)).coerceIn(0f, 1f)
        // Example: 50 page characters and area 0.1 give 3, which is raised to 12.
        return (pageChars * area * 0.6f).roundToInt().coerceAtLeast(12)
    }

    /** 从整页 OCR 的行级包围框里，抽出落在归一化框内的行，重建为该框的文本。 */
    private fun pickRegionText(result: OcrResult, region: MistakeCropRegion, width: Int, height: Int): String {
        // A bitmap of zero width or height matches no lines and yields empty text.
        if (width <= 0 || height <= 0) return ""
        val left = region.left * width
        val top = region.top * height
        val right = region.right * width
        val bottom = region.bottom * height
        val lines = result.lines.filter { line ->
            val box = line.boundingBox ?: return@filter false
            if (box.isEmpty) return@filter false
            val cx = box.exactCenterX()
            val cy = box.exactCenterY()
            // A line whose center falls inside the region is taken at once.
            if (cx in left..right && cy in top..bottom) return@filter true
            val ix = max(0f, min(box.right.toFloat(), right) - max(box.left.toFloat(), left))
            val iy = max(0f, min(box.bottom.toFloat(), bottom) - max(box.top.toFloat(), top))
            // Otherwise at least half of the line box must overlap the region; a 100 × 20 box
            // needs 1000 square pixels of overlap.
            ix * iy >= (box.width() * box.height()) * 0.5f
        }
        return assembleText(lines)
    }

    private suspend fun process(input: Bitmap, scale: Float): OcrResult {
        // Tasks.await blocks the Default worker thread until ML Kit finishes; the image is passed
        // with rotation 0.
        val extracted = Tasks.await(recognizer.process(InputImage.fromBitmap(input, 0)))
        val lines = extracted.textBlocks
            .flatMap { block ->
                block.lines.map { line -> OcrLine(line.text, scaleBox(line.boundingBox, scale)) }
            }
        return OcrResult(assembleText(lines), lines)
    }

    /**
     * 把 ML Kit 按块给出的行按阅读顺序重新排版。
     *
     * 用每行的包围框：先按纵坐标把同一视觉行内的碎块归为一行，行内自左至右拼接，
     * 行与行自上而下用换行连接。
     */
    private fun assembleText(rawLines: List<OcrLine>): String {
        val lines = rawLines
            .map { OcrLine(it.text.trim(), it.boundingBox) }
            .filter { it.text.isNotEmpty() }
        if (lines.isEmpty()) return ""
        // 无包围框时退化为原顺序。
        if (lines.none { it.boundingBox?.isEmpty == false }) {
            return lines.joinToString("\n") { it.text }
        }
        val sorted = lines
            .filter { it.boundingBox?.isEmpty == false }
            .sortedWith(compareBy({ it.boundingBox!!.centerY() }, { it.boundingBox!!.left }))

        // 用中位行高的 0.55 倍（至少 8）作为"同一视觉行"的纵向容差。
        val medianHeight = sorted.map { it.boundingBox!!.height() }.sorted()[sorted.size / 2]
        // Example: a median height of 30 gives a tolerance of 16.5; a median of 10 gives 5.5,
        // raised to 8.
        val rowTolerance = (medianHeight * 0.55f).coerceAtLeast(8f)

        val rows = mutableListOf<MutableList<OcrLine>>()
        for (line in sorted) {
            val box = line.boundingBox!!
            val current = rows.lastOrNull()
            // Compares against the mean center of the lines already in the row, so a row can drift
            // slowly as pieces are added.
            if (current != null && abs(rowCenterY(current) - box.centerY()) <= rowTolerance) {
                current.add(line)
            } else {
                rows.add(mutableListOf(line))
            }
        }
        // Within a row, pieces are rejoined from left to right whatever order the sort by center
        // gave them.
        return rows.map { row -> assembleRow(row.sortedBy { it.boundingBox!!.left }) }
            .filter { it.isNotBlank() }
            .joinToString("\n")
    }

    /**
     * 同一行内的碎块按左边界顺接；间距大于前一块平均字宽的 1.4 倍时补两个空格，
     * 两侧都是 ASCII 字母或数字时补一个空格，否则紧接。
     */
    private fun assembleRow(row: List<OcrLine>): String {
        val sb = StringBuilder()
        var prev: OcrLine? = null
        for (item in row) {
            val p = prev
            if (p != null) {
                val gap = item.boundingBox!!.left - p.boundingBox!!.right
                // Text is never empty here because assembleText drops blank lines. Example: a 60
                // px box with 3 characters gives 20, so a gap over 28 px inserts two spaces.
                val charWidth = p.boundingBox!!.width().toFloat() / p.text.length
                when {
                    gap > charWidth * 1.4f -> sb.append("  ")
                    needsSpace(p.text.last(), item.text.first()) -> sb.append(' ')
                }
            }
            sb.append(item.text)
            prev = item
        }
        return sb.toString()
    }

    private fun rowCenterY(row: List<OcrLine>): Float {
        val sum = row.sumOf { it.boundingBox!!.centerY().toDouble() }
        return (sum / row.size).toFloat()
    }

    /**
     * Only ASCII letters and digits get a space, so Chinese characters join with no space.
     */
    private fun needsSpace(previous: Char, next: Char): Boolean =
        previous.isLetterOrDigit() && next.isLetterOrDigit() && previous.code < 0x80 && next.code < 0x80

    /**
     * Han characters count as letters, so Chinese text is counted one per character.
     */
    private fun meaningfulCount(text: String): Int =
        text.count { it.isLetterOrDigit() && !it.isWhitespace() }

    private class Enhanced(val bitmap: Bitmap, val scale: Float)

    /**
     * 按分辨率分档放大，再灰度化 + 轻度对比度拉伸，输出一张新位图。
     *
     * 不做黑白二值化。
     */
    private fun enhance(source: Bitmap, capEdge: Int, sharpen: Boolean = false): Enhanced {
        /**
         * The floor of 1 keeps the later division by edge from dividing by zero.
         */
        val edge = max(source.width, source.height).coerceAtLeast(1)
        // 按长边分档放大；倍率不超过 capEdge / 长边，且不小于 1。
        // 上限由调用方给（整页 [PAGE_OCR_EDGE] / 框图 [CROP_OCR_EDGE]）。
        val desired = when {
            edge < 900 -> 2.4f
            edge < 1400 -> 1.8f
            edge < 1900 -> 1.3f
            else -> 1f
        }
        /**
         * Example: an edge of 1300 on a page wants 1.8, but 2200 / 1300 ≈ 1.69 caps it; an edge of
         * 3000 gives a cap below 1, and the floor of 1 means images are never shrunk.
         */
        val scale = desired.coerceAtMost(capEdge.toFloat() / edge).coerceAtLeast(1f)

        val targetW = (source.width * scale).roundToInt().coerceAtLeast(1)
        val targetH = (source.height * scale).roundToInt().coerceAtLeast(1)
        /**
         * With a scale of 1 the source is drawn directly, with no scaled copy.
         */
        val resized = if (targetW == source.width && targetH == source.height) {
            source
        } else {
            Bitmap.createScaledBitmap(source, targetW, targetH, true)
        }

        /**
         * The output is always a new bitmap, so callers can compare it with the source and recycle
         * it.
         */
        val output = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(buildGrayContrastMatrix())
        }
        Canvas(output).drawBitmap(resized, 0f, 0f, paint)
        /**
         * Frees the intermediate scaled copy once it has been drawn.
         */
        if (resized !== source) resized.recycle()
        // 仅在调用方要求时锐化。
        if (sharpen) sharpenInPlace(output)
        return Enhanced(output, scale)
    }

    /**
     * 3x3 拉普拉斯锐化（原地修改），边缘一圈像素保持不变。
     */
    private fun sharpenInPlace(bitmap: Bitmap) {
        val w = bitmap.width
        val h = bitmap.height
        // Bitmaps narrower or shorter than 3 pixels have no interior and are left unchanged.
        if (w < 3 || h < 3) return
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val idx = y * w + x
                if (y == 0 || y == h - 1 || x == 0 || x == w - 1) {
                    out[idx] = src[idx]
                    continue
                }
                val c = src[idx]
                // Reads neighbors from src, not out, so pixels already sharpened do not affect
                // their neighbors.
                val nRed = 5 * Color.red(c) - Color.red(src[idx - w]) - Color.red(src[idx + w]) -
                    Color.red(src[idx - 1]) - Color.red(src[idx + 1])
                val nGreen = 5 * Color.green(c) - Color.green(src[idx - w]) - Color.green(src[idx + w]) -
                    Color.green(src[idx - 1]) - Color.green(src[idx + 1])
                val nBlue = 5 * Color.blue(c) - Color.blue(src[idx - w]) - Color.blue(src[idx + w]) -
                    Color.blue(src[idx - 1]) - Color.blue(src[idx + 1])
                // Keeps the original alpha; only the color channels are sharpened and clamped.
                val alpha = c and 0xFF_000000.toInt()
                out[idx] = alpha or (channel(nRed) shl 16) or (channel(nGreen) shl 8) or channel(nBlue)
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h)
    }

    private fun channel(value: Int): Int = value.coerceIn(0, 255)

    /** 去色后以 128 为中心做线性对比度拉伸 (factor 1.35)，不做硬阈值。 */
    private fun buildGrayContrastMatrix(): ColorMatrix {
        val factor = 1.35f
        // The offset keeps 128 fixed: 1.35 × 128 − 44.8 = 128, while 200 becomes 225.2 and 0
        // clamps to 0.
        val offset = 128f * (1f - factor)
        val matrix = ColorMatrix()
        // Saturation is removed first and the contrast matrix is concatenated after it, so the
        // stretch acts on the gray value.
        matrix.setSaturation(0f)
        matrix.postConcat(
            ColorMatrix(
                floatArrayOf(
                    factor, 0f, 0f, 0f, offset,
                    0f, factor, 0f, 0f, offset,
                    0f, 0f, factor, 0f, offset,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
        return matrix
    }

    /**
     * Example: a box left edge of 360 found at scale 1.8 maps back to 200 in the source.
     */
    private fun scaleBox(box: Rect?, scale: Float): Rect? =
        if (box == null || scale == 1f) box
        else Rect(
            (box.left / scale).roundToInt(),
            (box.top / scale).roundToInt(),
            (box.right / scale).roundToInt(),
            (box.bottom / scale).roundToInt()
        )

    /**
     * The box cap is larger than the page cap, so small crops can be enlarged further.
     */
    private companion object {
        /** 整页（页面）识别的放大上限。 */
        const val PAGE_OCR_EDGE = 2200
        /** 单框识别的放大上限。 */
        const val CROP_OCR_EDGE = 2600
    }
}
