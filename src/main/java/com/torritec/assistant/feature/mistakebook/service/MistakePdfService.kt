/*
 * Lays out mistakes as an A4 worksheet PDF and prints or shares it. resolveGeometry picks
 * orientation and column count from stem lengths. buildQuestion turns each mistake into a
 * QuestionLayout of numbered stem text followed by ruled answer space, and flowRows groups the
 * layouts into rows. create then draws the rows top to bottom, starting a new page with header and
 * page number whenever a row would cross into the footer space. print reads the first page's shape
 * back from the file to pick portrait or landscape A4, and shareFile sends files through the app's
 * FileProvider.
 */
package com.torritec.assistant.feature.mistakebook.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.core.content.FileProvider

import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.PaperEdition
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOptions
import com.torritec.assistant.feature.mistakebook.domain.model.PaperOrientation
import com.torritec.assistant.feature.mistakebook.domain.model.PaperSpacing

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A4 in PDF points (1/72 inch), portrait. Landscape swaps width and height.
 */
private const val PAGE_WIDTH = 595
private const val PAGE_HEIGHT = 842
private const val PAGE_MARGIN = 42
/**
 * The body starts below the header, whose title baseline is at 50 and rule at 82.
 */
private const val CONTENT_TOP = 96f
/**
 * Space kept at the bottom for the page number, which is drawn at height - 18.
 */
private const val FOOTER_SPACE = 44f
private const val QUESTION_GAP = 14f
private const val BODY_SIZE = 12f
private val INK = Color.rgb(31, 41, 55)
private val MUTED = Color.rgb(100, 116, 139)
private val RULE = Color.rgb(203, 213, 225)

/** Opens the system share sheet for a file under filesDir/mistakebook, through the FileProvider. */
internal fun shareFile(context: Context, file: File, mimeType: String, title: String) {
    // The authority must match the app's FileProvider declaration. getUriForFile throws for files
    // outside the provider's configured paths.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the content Uri without needing storage access of its own.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // NEW_TASK is needed because context may be the application context rather than an Activity.
    context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** 将错题排版导出为 PDF，并提供打印和分享。 */
@Singleton
class MistakePdfService @Inject constructor(@param:ApplicationContext private val context: Context) {
    suspend fun create(options: PaperOptions, mistakes: List<Mistake>): File = withContext(Dispatchers.IO) {
        // An empty list throws IllegalStateException before any file or document is created.
        check(mistakes.isNotEmpty()) { "没有可导出的错题" }
        val geometry = resolveGeometry(options, mistakes)
        val questions = mistakes.mapIndexed { index, item -> buildQuestion(options, item, index + 1, geometry) }
        val rows = flowRows(questions, geometry)
        val directory = File(context.filesDir, "mistakebook/exports").apply { if (!exists()) mkdirs() }
        // The random name means repeated exports never overwrite one another.
        val output = File(directory, "错题练习_${UUID.randomUUID()}.pdf")
        val document = PdfDocument()
        // 当前尚未结束的页面，出错时需要先结束再关闭文档
        var page: PdfDocument.Page? = null
        try {
            val title = options.title.trim().ifEmpty { "错题练习" }
            var pageNumber = 1
            var y = geometry.contentTop
            // The first page is started before the loop, so every row has a canvas to draw on.
            page = startPage(document, geometry, pageNumber, title, options.edition, mistakes.size)
            rows.forEach { row ->
                val height = row.maxOf { it.height }
                // A row moves to a new page only if it would pass contentBottom and the page
                // already has content. Example: y = 700 with a 200-point row against a
                // contentBottom of 798 starts page 2. The y > contentTop test prevents an endless
                // run of blank pages, and buildQuestion already limits each question to one page
                // body.
                if (y + height > geometry.contentBottom && y > geometry.contentTop) {
                    document.finishPage(page!!)
                    pageNumber += 1
                    y = geometry.contentTop
                    page = startPage(document, geometry, pageNumber, title, options.edition, mistakes.size)
                }
                val canvas = page!!.canvas
                // A full-width question sits alone in its row and starts at the left margin.
                if (row.size == 1 && row.first().fullWidth) {
                    row.first().draw(canvas, PAGE_MARGIN.toFloat(), y)
                } else {
                    // Column x is margin + column * (columnWidth + 16). With two portrait columns
                    // of 247 points, the second column starts at 42 + 263 = 305.
                    row.forEachIndexed { column, question ->
                        question.draw(canvas, PAGE_MARGIN + column * (geometry.columnWidth + 16f), y)
                    }
                }
                // The row advances by its tallest question, so shorter neighbours leave blank
                // space below them.
                y += height + QUESTION_GAP
            }
            document.finishPage(page!!)
            // Clearing page after finishing it stops the catch from finishing the same page twice.
            page = null
            FileOutputStream(output).use(document::writeTo)
            output
        } catch (throwable: Throwable) {
            // runCatching keeps a second failure here from replacing the original throwable.
            page?.let { runCatching { document.finishPage(it) } }
            output.delete()
            throw throwable
        } finally {
            // Runs on both success and failure, after writeTo when the export succeeds.
            document.close()
        }
    }

    fun print(activity: Activity, file: File) {
        val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // Minimum margins are zero because the PDF pages already carry their own 42-point margins.
        printManager.print(
            "错题组卷",
            MistakePdfPrintAdapter(file),
            PrintAttributes.Builder()
                .setMediaSize(readMediaSize(file))
                .setMinMargins(PrintAttributes.Margins(0, 0, 0, 0))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build(),
        )
    }

    fun share(file: File) = shareFile(context, file, "application/pdf", "分享错题 PDF")

    /**
     * A vertical block of fixed height. QuestionLayout stacks its parts by adding each height to
     * the y cursor.
     */
    private interface ContentPart {
        val height: Float
        fun draw(canvas: Canvas, x: Float, y: Float)
    }

    /**
     * height is the sum of the parts' heights. fullWidth makes flowRows give the question a row of
     * its own.
     */
    private class QuestionLayout(private val parts: List<ContentPart>, val height: Float, val fullWidth: Boolean) {
        fun draw(canvas: Canvas, x: Float, y: Float) {
            var cursor = y
            parts.forEach { part -> part.draw(canvas, x, cursor); cursor += part.height }
        }
    }

    private fun startPage(document: PdfDocument, geometry: PageGeometry, pageNumber: Int, title: String, edition: PaperEdition, count: Int): PdfDocument.Page {
        val page = document.startPage(PdfDocument.PageInfo.Builder(geometry.width, geometry.height, pageNumber).create())
        drawHeader(page.canvas, title, edition, count, pageNumber, geometry)
        return page
    }

    private fun resolveGeometry(options: PaperOptions, mistakes: List<Mistake>): PageGeometry {
        val lengths = mistakes.map { it.stemText.trim().length }.sorted()
        // Takes the length at the 60% position of the sorted list. For lengths 10, 20, 30, 90, 200
        // the index is (5 × 0.6) = 3, giving 90. coerceIn keeps a single stem at index 0.
        val typicalLength = if (lengths.isEmpty()) 0 else lengths[(lengths.size * 0.6f).toInt().coerceIn(0, lengths.lastIndex)]
        val longest = lengths.lastOrNull() ?: 0
        val landscape = when (options.orientation) {
            PaperOrientation.PORTRAIT -> false
            PaperOrientation.LANDSCAPE -> true
            // In AUTO mode, one stem of 180 or more characters is enough to switch to landscape.
            PaperOrientation.AUTO -> longest >= 180
        }
        val width = if (landscape) PAGE_HEIGHT else PAGE_WIDTH
        val height = if (landscape) PAGE_WIDTH else PAGE_HEIGHT
        // Example: a typical length of 90 gives 2 columns in landscape and 1 in portrait. The
        // limit below then caps the count at the number of mistakes, so a single question never
        // gets empty columns.
        val columns = when {
            typicalLength < 60 -> if (landscape) 3 else 2
            typicalLength < 110 -> if (landscape) 2 else 1
            else -> 1
        }.coerceAtMost(mistakes.size.coerceAtLeast(1))
        // In portrait the body runs from 96 to 798 (702 points) and contentWidth is 595 - 84 =
        // 511. In landscape the body runs from 96 to 551 and contentWidth is 758.
        return PageGeometry(width, height, CONTENT_TOP, height - FOOTER_SPACE, width - 2 * PAGE_MARGIN, columns)
    }

    /**
     * Any failure opening or rendering the file falls back to plain ISO_A4 instead of failing the
     * print.
     */
    private fun readMediaSize(file: File): PrintAttributes.MediaSize =
        runCatching {
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                PdfRenderer(descriptor).use { renderer ->
                    renderer.openPage(0).use { page ->
                        if (page.width > page.height) PrintAttributes.MediaSize.ISO_A4.asLandscape()
                        else PrintAttributes.MediaSize.ISO_A4.asPortrait()
                    }
                }
            }
        }.getOrDefault(PrintAttributes.MediaSize.ISO_A4)

    private fun buildQuestion(options: PaperOptions, mistake: Mistake, number: Int, geometry: PageGeometry): QuestionLayout {
        val stem = mistake.stemText.trim()
        // A blank stem fails the whole export with a message that names the question number.
        check(stem.isNotEmpty()) { "第 $number 题没有题干文字，请先填写题干" }
        val pageBody = geometry.contentBottom - geometry.contentTop
        // With one column every question already takes a row alone, so it is laid out at content
        // width but not marked fullWidth.
        if (geometry.columns == 1) return layoutQuestion(options, number, stem, geometry.contentWidth, false).also {
            check(it.height <= pageBody) { "第 $number 题题干超过单页容量，请缩短题干后重试" }
        }

        // The stem length allowed inside a column is 56 characters with three columns and 80 with
        // two.
        val singleColumnLimit = if (geometry.columns >= 3) 56 else 80
        val narrow = layoutQuestion(options, number, stem, geometry.columnWidth, false)
        // A question stays in a column only if its stem is short and the narrow layout fits in 60%
        // of the page body. Otherwise it is rebuilt at full width.
        if (stem.length < singleColumnLimit && narrow.height <= pageBody * 0.6f) return narrow
        val full = layoutQuestion(options, number, stem, geometry.contentWidth, true)
        // A question cannot be split across pages, so one taller than the page body even at full
        // width stops create with this message.
        check(full.height <= pageBody) { "第 $number 题题干超过单页容量，请缩短题干后重试" }
        return full
    }

    private fun layoutQuestion(options: PaperOptions, number: Int, stem: String, width: Int, fullWidth: Boolean): QuestionLayout {
        val parts = buildList<ContentPart> {
            // An 8-point gap separates the stem text from the answer space.
            add(textPart("$number. $stem", BODY_SIZE, false, INK, 8f, width))
            val answer = when (options.spacing) {
                PaperSpacing.COMPACT -> 72f
                PaperSpacing.STANDARD -> 132f
                PaperSpacing.RELAXED -> 192f
            }
            add(AnswerSpacePart(answer, width))
        }
        // The question's height is the text height + 8 + the answer height. For example, STANDARD
        // adds 132.
        return QuestionLayout(parts, parts.sumOf { it.height.toDouble() }.toFloat(), fullWidth)
    }

    /**
     * Questions that are not full width fill rows of up to columns. A full-width question first
     * flushes the partial row and then sits alone, so the original order is kept. With 2 columns
     * and q3 full width, the rows are [q1, q2], [q3], [q4].
     */
    private fun flowRows(questions: List<QuestionLayout>, geometry: PageGeometry): List<List<QuestionLayout>> {
        val rows = mutableListOf<List<QuestionLayout>>()
        var pending = mutableListOf<QuestionLayout>()
        fun flush() { if (pending.isNotEmpty()) { rows += pending; pending = mutableListOf() } }
        questions.forEach { question ->
            if (question.fullWidth) { flush(); rows += listOf(question); return@forEach }
            pending += question
            if (pending.size >= geometry.columns) flush()
        }
        flush()
        return rows
    }

    private fun textPart(text: String, size: Float, bold: Boolean, color: Int, gap: Float, width: Int): ContentPart {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = size; this.color = color; isFakeBoldText = bold }
        // StaticLayout wraps the text at width. Line spacing adds 3 points plus a 1.15 multiplier
        // to each line.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(3f, 1.15f).build()
        // The gap is counted in the part's height, so the next part starts below it.
        return TextPart(layout, layout.height + gap)
    }

    private fun drawHeader(canvas: Canvas, title: String, edition: PaperEdition, count: Int, pageNumber: Int, geometry: PageGeometry) {
        val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 18f; color = INK; isFakeBoldText = true }
        // drawText draws a single line, so only the first 28 characters of the title are shown,
        // with no wrapping.
        canvas.drawText(title.take(28), PAGE_MARGIN.toFloat(), 50f, titlePaint)
        val info = "${if (edition == PaperEdition.PARENT) "家长版" else "学生版"} · 共 $count 题"
        val infoPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9f; color = MUTED }
        // The info text is right-aligned by measuring it and ending it at the right margin.
        canvas.drawText(info, geometry.width - PAGE_MARGIN - infoPaint.measureText(info), 72f, infoPaint)
        // The rule reuses infoPaint, so it is drawn in MUTED.
        canvas.drawLine(PAGE_MARGIN.toFloat(), 82f, (geometry.width - PAGE_MARGIN).toFloat(), 82f, infoPaint)
        val pageText = "第 $pageNumber 页"
        // The page number is centred horizontally inside the footer space.
        canvas.drawText(pageText, (geometry.width - infoPaint.measureText(pageText)) / 2f, geometry.height - 18f, infoPaint)
    }

    private class AnswerSpacePart(override val height: Float, private val width: Int) : ContentPart {
        override fun draw(canvas: Canvas, x: Float, y: Float) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = RULE; strokeWidth = 0.6f }
            // Lines fall every 24 points, starting 22 below the top and stopping while they are
            // still more than 8 above the bottom. COMPACT 72 gives lines at 22 and 46, and
            // STANDARD 132 gives five lines.
            var line = y + 22f
            while (line < y + height - 8f) {
                canvas.drawLine(x, line, x + width, line, paint)
                line += 24f
            }
        }
    }

    private class TextPart(private val layout: StaticLayout, override val height: Float) : ContentPart {
        override fun draw(canvas: Canvas, x: Float, y: Float) {
            // save/restore undoes the translate so later parts draw at their own coordinates.
            canvas.save()
            canvas.translate(x, y)
            layout.draw(canvas)
            canvas.restore()
        }
    }
}
