/*
 * A full-screen dialog for editing one question image. It decodes a mutable bitmap and then erases
 * strokes, rotates, or whitens coloured ink directly on it. Each finished edit hands a fresh
 * immutable copy to onCommit. In box-select mode it collects normalised crop regions, which the
 * user can draw, move and resize, and passes them to onSplit. Touches are mapped between screen
 * and image with the same ContentScale.Fit geometry used to draw the image: imageScale,
 * imageLayout, toImagePoint and toNormalizedPoint all centre the scaled bitmap in the view.
 * Because pixel edits don't change the bitmap reference, a revision counter is bumped after each
 * edit to force the displayed ImageBitmap to be rebuilt.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.torritec.assistant.feature.mistakebook.domain.model.MistakeCropRegion
import com.torritec.assistant.presentation.components.glass.GlassDialog
import com.torritec.assistant.presentation.components.glass.GlassDialogActions
import com.torritec.assistant.presentation.components.glass.GlassDialogTitle
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.graphics.Color as AndroidColor

/**
 * Prebuilt slot lambdas with a fixed icon, tint and size. As top-level values, each is one shared
 * instance for every caller.
 */
val closeIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White) }

val deleteImageIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Delete, contentDescription = "删除题图", tint = Color(0xFFFF8A80)) }

val doneButtonContent: @Composable (RowScope.() -> Unit) = @Composable
{ Text("完成", color = Color.White, fontWeight = FontWeight.SemiBold) }

val checkIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }

val editIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }

val refreshIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }

val secondaryEditIcon: @Composable (() -> Unit) = @Composable
{ Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.Unspecified) }


/** 解码题图时长边的降采样上限。 */
private const val MAX_DECODE_SIDE = 1600

/**
 * 错题题图编辑器：擦除、旋转、去手写，以及框选拆题。
 */
@Composable
fun MistakeImageEditorDialog(
    imagePath: String,
    title: String,
    canDelete: Boolean,
    onDismiss: () -> Unit,
    onCommit: (Bitmap, Bitmap?) -> Unit,
    onDelete: () -> Unit,
    onSplit: (List<MistakeCropRegion>) -> Unit
) {
    // dismissOnClickOutside = false keeps stray taps from closing the editor mid-edit. Disabling
    // the platform width and decorFitsSystemWindows lets the content fill the screen behind the
    // system bars, which is why the content adds status-bar, navigation-bar and cutout padding
    // itself.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        ImageEditorContent(
            imagePath = imagePath,
            title = title,
            canDelete = canDelete,
            onDismiss = onDismiss,
            onCommit = onCommit,
            onDelete = onDelete,
            onSplit = onSplit
        )
    }
}

/**
 * All editor state lives in remembered variables here. The bitmap is replaced only on load and
 * rotation; erase and ink removal paint into it in place, and revision tells the Image to redraw.
 */
@Composable
private fun ImageEditorContent(
    imagePath: String,
    title: String,
    canDelete: Boolean,
    onDismiss: () -> Unit,
    onCommit: (Bitmap, Bitmap?) -> Unit,
    onDelete: () -> Unit,
    onSplit: (List<MistakeCropRegion>) -> Unit
) {
    // Erase and ink removal mutate this bitmap without assigning it, so those changes don't
    // trigger recomposition on their own.
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var loading by remember { mutableStateOf(true) }
    var eraseMode by remember { mutableStateOf(false) }
    var selectMode by remember { mutableStateOf(false) }
    var regions by remember { mutableStateOf(listOf<MistakeCropRegion>()) }
    var selectedRegion by remember { mutableStateOf<Int?>(null) }
    var dragStart by remember { mutableStateOf<Offset?>(null) }
    var dragCurrent by remember { mutableStateOf<Offset?>(null) }
    // The Image remembers its ImageBitmap keyed on the source bitmap and this counter, so each
    // in-place pixel change must bump it or the old frame stays on screen.
    var revision by remember { mutableIntStateOf(0) }
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    var confirmDelete by remember { mutableStateOf(false) }
    val primary = MaterialTheme.colorScheme.primary
    // 矮屏（如横屏）下收紧间距并省略操作提示，把高度让给题图。
    val compact = LocalConfiguration.current.screenHeightDp < 480

    // The pointerInput block below is keyed only on the modes and the bitmap, so it survives
    // region edits. Reading regions through this holder gives it the current list rather than the
    // one captured when the block started.
    val regionsLive = rememberUpdatedState(regions)

    // 切换题图时重新解码，并清掉上一张图的交互状态。
    LaunchedEffect(imagePath) {
        // loading turns false even when decoding returns null, which switches the placeholder from
        // the spinner to the read-failure text.
        loading = true
        bitmap = withContext(Dispatchers.IO) { decodeForEditing(imagePath) }
        loading = false

        // Runs after the new bitmap is set, so state belonging to the previous image never applies
        // to the new one.
        eraseMode = false; selectMode = false
        regions = emptyList(); selectedRegion = null
        dragStart = null; dragCurrent = null
        revision++
    }

    // The vertical gradient is the base layer; the glow Canvas and the editor column are drawn on
    // top of it.
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(EditorBackdrop))) {
        // 右上角主题色光晕。
        Canvas(Modifier.fillMaxSize()) {
            // The glow is centred at 85% of the width and 10% of the height, with a radius of 70%
            // of the shorter side, fading to transparent.
            val center = Offset(size.width * 0.85f, size.height * 0.1f)
            val radius = size.minDimension * 0.7f
            drawCircle(
                Brush.radialGradient(
                    colors = listOf(primary.copy(alpha = 0.22f), Color.Transparent),
                    center = center, radius = radius
                ), radius, center
            )
        }

        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.displayCutout.only(WindowInsetsSides.Horizontal))
        ) {
            // 顶栏：关闭、标题与删除。
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 6.dp, vertical = if (compact) 0.dp else 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Closing does no extra save: every edit has already been passed to onCommit when
                // it was made.
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White)
                }
                Column(Modifier.weight(1f)) {
                    Text(
                        title, color = Color.White, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    val subtitle = when {
                        eraseMode -> "擦除模式 · 松手自动保存"
                        selectMode -> "框选模式 · 已框 ${regions.size} 道"
                        else -> "整屏可操作 · 支持框选拆题"
                    }
                    Text(
                        subtitle, color = Color.White.copy(alpha = 0.62f),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The delete button only opens the confirmation dialog; onDelete runs from that
                // dialog.
                if (canDelete) {
                    IconButton(onClick = { confirmDelete = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "删除", tint = Color.White)
                    }
                }
                // Does the same as the close button, for the same reason: there is nothing pending
                // to commit.
                TextButton(onClick = onDismiss) { Text("完成", color = Color.White) }
            }
            // 主体：整张题图占屏，框选和擦除都在整屏里操作，触点按 Fit 几何换算到题图坐标。
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .onSizeChanged { canvasSize = it }
                    .pointerInput(eraseMode, selectMode, bitmap) {
                        // When either mode or the bitmap changes, the gesture block restarts. At
                        // most one of the two handlers runs, and with both modes off no gesture is
                        // handled.
                        if (eraseMode) {
                            // editing holds the bitmap painted during the current stroke; null
                            // means no stroke is active, so onDrag ignores the drag. lastPoint is
                            // the previous stroke point in image pixels.
                            var editing: Bitmap? = null
                            var lastPoint: Offset? = null
                            detectDragGestures(
                                onDragStart = { position ->
                                    val current = bitmap ?: return@detectDragGestures
                                    val point = toImagePoint(position, size.width, size.height, current)
                                    editing = current
                                    lastPoint = point
                                    if (point != null) {
                                        // 笔宽按屏幕尺寸换算到题图像素
                                        val brushWidth = 24.dp.toPx() / imageScale(size.width, size.height, current)
                                        // Paints straight into the decoded bitmap, which must be
                                        // mutable. decodeForEditing and the rotate action both
                                        // guarantee that.
                                        android.graphics.Canvas(current).drawCircle(point.x, point.y, brushWidth / 2f, whitePaint())
                                        revision++
                                    }
                                },
                                onDragEnd = {
                                    val edited = editing
                                    editing = null
                                    lastPoint = null
                                    if (edited != null) commitSnapshot(edited, false, onCommit)
                                },
                                onDragCancel = { editing = null },
                                onDrag = { change, _ ->
                                    val target = editing ?: return@detectDragGestures
                                    change.consume()
                                    val point = toImagePoint(change.position, size.width, size.height, target)
                                    val previous = lastPoint
                                    if (point != null) {
                                        // The brush is 24dp on screen converted to image pixels.
                                        // At density 2, 24dp is 48px; with a Fit scale of 0.5 the
                                        // stroke is 96 image pixels wide, so it looks the same
                                        // size at any zoom.
                                        val brushWidth = 24.dp.toPx() / imageScale(size.width, size.height, target)
                                        val canvas = android.graphics.Canvas(target)
                                        // A line from the previous point joins fast moves into a
                                        // solid stroke. lastPoint becomes null whenever the finger
                                        // leaves the image, so re-entering starts a fresh dot
                                        // instead of drawing a line across the margin.
                                        if (previous != null) canvas.drawLine(previous.x, previous.y, point.x, point.y, whitePaint(brushWidth))
                                        else canvas.drawCircle(point.x, point.y, brushWidth / 2f, whitePaint())
                                        revision++
                                    }
                                    lastPoint = point
                                }
                            )
                        } else if (selectMode) {
                            // Each iteration handles one complete press-drag-release gesture, then
                            // waits for the next down.
                            awaitEachGesture {
                                // requireUnconsumed = false accepts the down even if another
                                // handler already consumed it.
                                val down = awaitFirstDown(requireUnconsumed = false)
                                val current = bitmap ?: return@awaitEachGesture
                                val width = size.width; val height = size.height
                                val layout = imageLayout(width, height, current)
                                // Hit testing uses the list as it was at the down. Later reads go
                                // through regionsLive to catch changes made during the drag.
                                val existing = regionsLive.value
                                // 先看是否按在选中框的四角拖点上（0=左上 1=右上 2=右下 3=左下，与 regionCorners 同序），
                                // 否则看是否按在某个框内（-1 整框平移）。
                                val handleRadius = 24.dp.toPx()
                                // target is the region being dragged. corner is 0 to 3 for a
                                // handle, or -1 to move the whole box, which adjustRegion treats
                                // as its else branch.
                                var target: Int? = null
                                var corner = -1
                                val selected = selectedRegion
                                // Handles are tested only on the selected box, and before the
                                // inside test. A touch within 24dp of a corner, even just outside
                                // the box, therefore resizes rather than starting a new box.
                                if (selected != null && selected in existing.indices) {
                                    val hit = regionCorners(regionRect(existing[selected], layout))
                                        .indexOfFirst { (it - down.position).getDistance() <= handleRadius }
                                    if (hit >= 0) {
                                        target = selected
                                        corner = hit
                                    }
                                }
                                if (target == null) {
                                    // indexOfLast picks the box drawn last, which is on top, when
                                    // boxes overlap.
                                    val inside = existing.indexOfLast { regionRect(it, layout).contains(down.position.x, down.position.y) }
                                    if (inside >= 0) target = inside
                                }
                                down.consume()
                                val index = target
                                if (index != null) {
                                    // 点一下已有框即选中；按住拖动则缩放或移动
                                    selectedRegion = index
                                    // The region is always recomputed from its state at the down
                                    // plus the total pointer delta, not from accumulated per-event
                                    // steps, so clamping at an edge never drifts the box.
                                    val startRegion = existing[index]
                                    do {
                                        val event = awaitPointerEvent()
                                        // If the tracked pointer vanishes from the event, the
                                        // gesture ends and the region keeps its last value.
                                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                                        if (change.pressed) {
                                            val adjusted = adjustRegion(startRegion, corner, change.position - down.position, layout)
                                            val live = regionsLive.value
                                            // The index check skips the write if the list shrank
                                            // during the drag.
                                            if (index in live.indices) regions = live.toMutableList().also { it[index] = adjusted }
                                            change.consume()
                                        }
                                    } while (change.pressed)
                                } else {
                                    // 空白处拖出新框，起止点存为归一化坐标
                                    selectedRegion = null
                                    // Points are clamped to the image, so a drag starting in the
                                    // letterbox margin starts at the image edge.
                                    val start = toNormalizedPoint(down.position, width, height, current)
                                    dragStart = start
                                    dragCurrent = start
                                    do {
                                        val event = awaitPointerEvent()
                                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                                        dragCurrent = toNormalizedPoint(change.position, width, height, current)
                                        change.consume()
                                    } while (change.pressed)
                                    val end = dragCurrent
                                    dragStart = null
                                    dragCurrent = null
                                    // normalizedRegion returns null for boxes under 1% of the
                                    // image in either direction. A plain tap on empty space
                                    // therefore only clears the selection and adds nothing.
                                    val region = end?.let { normalizedRegion(start, it) }
                                    if (region != null) {
                                        val updated = regionsLive.value + region
                                        regions = updated
                                        // The new box is appended and selected at once, so its
                                        // corner handles can be dragged straight away.
                                        selectedRegion = updated.lastIndex
                                    }
                                }
                            }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                bitmap?.let { src ->
                    val imageBitmap = remember(src, revision) { src.asImageBitmap() }
                    // ContentScale.Fit here must match imageScale; all touch and overlay math
                    // assumes this exact centred fit.
                    Image(imageBitmap, "可编辑题图", Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                    if (selectMode) {
                        val start = dragStart
                        val end = dragCurrent
                        // The in-progress box is shown only while a drag is active and already
                        // larger than the 1% minimum.
                        val liveRect = if (start != null && end != null) normalizedRegion(start, end) else null
                        Canvas(Modifier.fillMaxSize()) {
                            // Repeats the imageLayout math in the Canvas's own pixel size, which
                            // equals the Box size because both fill it.
                            val s = minOf(size.width / src.width, size.height / src.height)
                            val dw = src.width * s; val dh = src.height * s
                            val ox = (size.width - dw) / 2f; val oy = (size.height - dh) / 2f
                            // The live box is appended last, so it draws on top and is labelled
                            // one more than the committed count.
                            val shown = liveRect?.let { regions + it } ?: regions
                            val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).run { color = AndroidColor.WHITE; textSize = 13.dp.toPx(); isFakeBoldText = true; this }
                            shown.forEachIndexed { index, region ->
                                val l = ox + region.left * dw; val t = oy + region.top * dh
                                val wR = (region.right - region.left) * dw; val hR = (region.bottom - region.top) * dh
                                translate(l, t) {
                                    // The live box's index equals regions.size, and selectedRegion
                                    // is null during a new drag, so it is never drawn as selected.
                                    val selected = selectedRegion == index
                                    drawRect(primary.copy(alpha = if (selected) 0.22f else 0.14f), Offset.Zero, Size(wR, hR))
                                    drawRect(if (selected) Color.White else primary, Offset.Zero, Size(wR, hR), style = Stroke((if (selected) 2.5f else 2f).dp.toPx()))
                                    // The number is drawn with the native canvas at 6dp in and an
                                    // 18dp baseline from the box's top-left, inside the translated
                                    // frame.
                                    drawContext.canvas.nativeCanvas.drawText("${index + 1}", 6.dp.toPx(), 18.dp.toPx(), labelPaint)

                                    // 选中框四角拖点：白底 + 主色描边
                                    if (selected) {
                                        // Drawn handles are 8dp squares centred on the corners.
                                        // The hit radius in the gesture code is 24dp, so they are
                                        // easier to grab than they look.
                                        val hs = 8.dp.toPx()
                                        for (corner in listOf(Offset(0f, 0f), Offset(wR, 0f), Offset(wR, hR), Offset(0f, hR))) {
                                            val tl = Offset(corner.x - hs / 2f, corner.y - hs / 2f)
                                            drawRect(Color.White, tl, Size(hs, hs))
                                            drawRect(primary, tl, Size(hs, hs), style = Stroke(1.5f.dp.toPx()))
                                        }
                                    }
                                }
                            }
                        }
                    }
                } ?: // 空态：加载中或读取失败。
                if (loading) CircularProgressIndicator(color = Color.White, strokeWidth = 2.5.dp)
                else Text("图片读取失败，请返回重试", color = Color.White.copy(alpha = 0.75f))
            }
            // 底栏：玻璃工具条，工具行可横向滚动。
            Column(
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(12.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.12f), Color.White.copy(alpha = 0.05f))))
                    .border(1.dp, Brush.linearGradient(listOf(Color.White.copy(alpha = 0.26f), Color.White.copy(alpha = 0.05f))), RoundedCornerShape(24.dp))
                    .padding(horizontal = 12.dp, vertical = if (compact) 8.dp else 12.dp),
                verticalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 10.dp)
            ) {
                // 工具行横向可滚动，窄屏也能放下全部 chip。
                Row(
                    Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Toggling box-select drops any existing boxes and any drag in progress, in
                    // both directions. Erase mode is switched off.
                    EditorChip(
                        label = if (selectMode) "框选中" else "框选拆题",
                        active = selectMode,
                        accent = primary,
                        icon = { Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp)) },
                        onClick = {
                            eraseMode = false; selectMode = !selectMode
                            regions = emptyList(); selectedRegion = null
                            dragStart = null; dragCurrent = null
                        }
                    )
                    // Entering or leaving erase mode clears the boxes and the selection. Erase
                    // edits themselves are already committed on each finger lift.
                    EditorChip(
                        label = if (eraseMode) "完成擦除" else "擦除",
                        active = eraseMode,
                        accent = primary,
                        icon = { Icon(Icons.Default.Create, contentDescription = null, modifier = Modifier.size(16.dp)) },
                        onClick = {
                            eraseMode = !eraseMode; selectMode = false
                            regions = emptyList(); selectedRegion = null
                        }
                    )
                    // Rotates 90 degrees clockwise into a new bitmap. The new reference restarts
                    // the gesture block and resets the modes and boxes.
                    EditorChip(label = "旋转", active = false, accent = primary, icon = { Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp)) }, onClick = {
                        bitmap?.let { src ->
                            val matrix = Matrix().apply { postRotate(90f) }
                            // createBitmap with a matrix may return an immutable bitmap. It is
                            // copied to a mutable ARGB_8888 one so later erasing can draw on it;
                            // if the copy fails, the result is used as is.
                            val rotated = Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true).let { bmp ->
                                if (bmp.isMutable) bmp else bmp.copy(Bitmap.Config.ARGB_8888, true) ?: bmp
                            }
                            bitmap = rotated; selectMode = false; eraseMode = false
                            regions = emptyList(); selectedRegion = null
                            // Rotation commits with keepSameReference, which passes the rotated image as
                            // both arguments.
                            revision++; commitSnapshot(rotated, true, onCommit)
                        }
                    })
                    // Whitens coloured pixels in the current bitmap in place, then commits a copy;
                    // the revision bump makes the change visible.
                    EditorChip(
                        label = "去手写",
                        active = false,
                        accent = primary,
                        icon = { Icon(Icons.Default.Clear, contentDescription = null, modifier = Modifier.size(16.dp)) },
                        onClick = {
                            bitmap?.let { src ->
                                removeColoredInk(src); selectMode = false; eraseMode = false
                                regions = emptyList(); selectedRegion = null
                                revision++; commitSnapshot(src, false, onCommit)
                            }
                        }
                    )

                    if (selectMode) {
                        // Undo only removes the most recent box, and is disabled when there are
                        // none.
                        EditorChip(
                            label = "撤销上一框",
                            active = false,
                            accent = primary,
                            enabled = regions.isNotEmpty(),
                            onClick = {
                                regions = regions.dropLast(1); selectedRegion = null
                            }
                        )
                    }
                }

                if (selectMode) {
                    // canSplit enables the click. The handler checks regions again because the
                    // click handler can run with a list that has since changed.
                    val canSplit = bitmap != null && regions.isNotEmpty()
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(Brush.verticalGradient(listOf(primary, primary.copy(alpha = 0.82f))))
                            .clickable(enabled = canSplit) {
                                if (regions.isNotEmpty()) {
                                    // Copies the list before onDismiss, so onSplit gets a stable
                                    // snapshot even if dismissing tears down this state.
                                    val finalRegions = regions.toList()
                                    // The editor is dismissed first, then the regions are handed
                                    // over.
                                    onDismiss(); onSplit(finalRegions)
                                }
                            }
                            .padding(vertical = 13.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) { Text("识别并拆题（${regions.size}）", color = Color.White, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall) }
                }

                // 操作提示（矮屏下省略，把高度让给题图）。
                if (!compact) {
                    // The hint text follows the same mode priority as the top-bar subtitle; it is
                    // hidden on short screens.
                    Text(
                        when { selectMode -> "整屏拖动框住每道题；点一下已有框，拖四角可缩放、拖框内可移动。"; eraseMode -> "在图上拖动擦除手写内容，松手后自动保存编辑图，原图保留。"; else -> "点「框选拆题」把一张图拆成多道题；手写答案可先擦除或去手写，再框选。" },
                        color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // Shown over the whole editor. Dismissing or cancelling only closes the dialog.
        if (confirmDelete) {
            GlassDialog(onDismiss = { confirmDelete = false }) {
                GlassDialogTitle("删除这张题图？")
                Text(
                    "保存错题后，原图和编辑图会一起删除。",
                    modifier = Modifier.padding(top = 10.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Confirming closes both the dialog and the editor before calling onDelete.
                GlassDialogActions(
                    confirm = {
                        confirmDelete = false
                        onDismiss()
                        onDelete()
                    },
                    confirmLabel = "删除",
                    dismiss = { confirmDelete = false },
                    dismissLabel = "取消",
                    dangerConfirm = true
                )
            }
        }

    }
}

/**
 * 玻璃质感 chip：active 时用主题色渐变底，否则半透明白底，外加 1dp 白色描边。
 */
@Composable
private fun EditorChip(
    label: String,
    active: Boolean,
    accent: Color,
    icon: (@Composable () -> Unit)? = null,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // RoundedCornerShape(50) makes a pill. The same shape clips, fills and outlines the chip so
    // the ripple stays inside the border.
    val shape = RoundedCornerShape(50)
    val bg = when {
        active -> Brush.verticalGradient(listOf(accent, accent.copy(alpha = 0.82f)))
        else -> Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.14f), Color.White.copy(alpha = 0.05f)))
    }
    Row(
        Modifier
            .clip(shape)
            .background(bg, shape)
            .border(1.dp, Color.White.copy(alpha = if (active) 0.45f else 0.16f), shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 13.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // Providing LocalContentColor lets untinted icons in the slot follow the chip's state. The
        // Text gets the same colour explicitly: white when active, 86% white when enabled, 35%
        // when disabled.
        CompositionLocalProvider(
            LocalContentColor provides if (active) Color.White else Color.White.copy(alpha = if (enabled) 0.86f else 0.35f)
        ) {
            icon?.invoke()
            Text(label, color = if (active) Color.White else Color.White.copy(alpha = if (enabled) 0.86f else 0.35f),
                style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** 题图在视图里按 Fit 绘制的屏幕矩形：左上角与宽高（像素）。 */
internal data class ImageLayout(val left: Float, val top: Float, val width: Float, val height: Float)

/**
 * For a 1000x800 view and a 2000x1000 bitmap: scale = min(0.5, 0.8) = 0.5, drawn size 1000x500,
 * left 0, top (800 - 500) / 2 = 150.
 */
internal fun imageLayout(viewWidth: Int, viewHeight: Int, bitmap: Bitmap): ImageLayout {
    val scale = imageScale(viewWidth, viewHeight, bitmap)
    val drawWidth = bitmap.width * scale
    val drawHeight = bitmap.height * scale
    return ImageLayout((viewWidth - drawWidth) / 2f, (viewHeight - drawHeight) / 2f, drawWidth, drawHeight)
}

/** 归一化框在当前 fit 图面上的屏幕像素矩形（几何与 imageLayout 一致）。 */
internal fun regionRect(region: MistakeCropRegion, layout: ImageLayout): RectF = RectF(
    layout.left + region.left * layout.width,
    layout.top + region.top * layout.height,
    layout.left + region.right * layout.width,
    layout.top + region.bottom * layout.height
)

/** 框四角：左上/右上/右下/左下，序与 corner 下标一一对应。 */
internal fun regionCorners(rect: RectF): List<Offset> = listOf(Offset(rect.left, rect.top), Offset(rect.right, rect.top), Offset(rect.right, rect.bottom), Offset(rect.left, rect.bottom))

/**
 * 相对按下时的原框，只推动指定角，其它角保持不动；
 * 边钳到 [0,1] 且保持最小宽高，防拖成负框。其它 corner 值（如 -1）为整框平移。
 */
internal fun adjustRegion(region: MistakeCropRegion, corner: Int, deltaView: Offset, layout: ImageLayout): MistakeCropRegion {
    // A zero-size layout would divide by zero below, so the region is returned unchanged.
    if (layout.width <= 0f || layout.height <= 0f) return region
    val dx = deltaView.x / layout.width
    val dy = deltaView.y / layout.height
    // Inputs are clamped first so the min-size limits below are computed from in-range edges.
    val l = region.left.coerceIn(0f, 1f)
    val t = region.top.coerceIn(0f, 1f)
    val r = region.right.coerceIn(0f, 1f)
    val b = region.bottom.coerceIn(0f, 1f)
    var nl = l
    var nt = t
    var nr = r
    var nb = b
    when (corner) {
        0 -> {
            // Each moved edge keeps at least 0.02 of the image from its opposite edge. Dragging
            // the right edge of a box from 0.2 to 0.5 back by 0.4 yields 0.22, not 0.1.
            nl = (l + dx).coerceIn(0f, r - 0.02f)
            nt = (t + dy).coerceIn(0f, b - 0.02f)
        }
        1 -> {
            nr = (r + dx).coerceIn(l + 0.02f, 1f)
            nt = (t + dy).coerceIn(0f, b - 0.02f)
        }
        2 -> {
            nr = (r + dx).coerceIn(l + 0.02f, 1f)
            nb = (b + dy).coerceIn(t + 0.02f, 1f)
        }
        3 -> {
            nl = (l + dx).coerceIn(0f, r - 0.02f)
            nb = (b + dy).coerceIn(t + 0.02f, 1f)
        }
        else -> {
            // Moving keeps the width and height and clamps the top-left so the whole box stays
            // inside 0 to 1. With width 0.3 and dx = 0.9 from l = 0.5, nl becomes 0.7 and nr
            // becomes 1.0.
            val w = (r - l).coerceAtLeast(0.02f)
            val h = (b - t).coerceAtLeast(0.02f)
            nl = (l + dx).coerceIn(0f, 1f - w)
            nt = (t + dy).coerceIn(0f, 1f - h)
            nr = nl + w
            nb = nt + h
        }
    }
    return MistakeCropRegion(nl, nt, nr, nb)
}

/**
 * The immutable ARGB_8888 copy means later in-place edits never change an image already handed to
 * onCommit. If copying throws or returns null, the commit is silently dropped.
 */
internal fun commitSnapshot(source: Bitmap, keepSameReference: Boolean, onCommit: (Bitmap, Bitmap?) -> Unit) {
    val copy = runCatching { source.copy(Bitmap.Config.ARGB_8888, false) }.getOrNull() ?: return
    // With keepSameReference, the same copy is passed as both arguments.
    onCommit(copy, if (keepSameReference) copy else null)
}

/**
 * A width of 0 gives a filled paint for dots; a positive width gives a round-capped, round-joined
 * stroke, so consecutive line segments join without gaps.
 */
internal fun whitePaint(strokeWidth: Float = 0f): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = AndroidColor.WHITE
    if (strokeWidth > 0f) {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND; this.strokeWidth = strokeWidth
    } else style = Paint.Style.FILL
}

/** 题图按 ContentScale.Fit 显示时的缩放比。 */
internal fun imageScale(canvasWidth: Int, canvasHeight: Int, bitmap: Bitmap): Float =
    minOf(canvasWidth.toFloat() / bitmap.width, canvasHeight.toFloat() / bitmap.height).coerceAtLeast(0.001f)

/**
 * Maps a view point to bitmap pixels under the Fit layout. In the 1000x800 view with a 2000x1000
 * bitmap, the touch (500, 400) maps to ((500 - 0) / 0.5, (400 - 150) / 0.5) = (1000, 500). Touches
 * in the margins return null.
 */
internal fun toImagePoint(touchPoint: Offset, canvasWidth: Int, canvasHeight: Int, bitmap: Bitmap): Offset? {
    val scale = imageScale(canvasWidth, canvasHeight, bitmap)
    val drawWidth = bitmap.width * scale; val drawHeight = bitmap.height * scale
    val left = (canvasWidth - drawWidth) / 2f; val top = (canvasHeight - drawHeight) / 2f
    val x = (touchPoint.x - left) / scale; val y = (touchPoint.y - top) / scale
    return if (x < 0f || y < 0f || x > bitmap.width || y > bitmap.height) null else Offset(x, y)
}

/**
 * Unlike toImagePoint, this clamps to the image and never returns null. The result is a fraction
 * from 0 to 1 of the bitmap's width and height.
 */
internal fun toNormalizedPoint(position: Offset, viewWidth: Int, viewHeight: Int, bitmap: Bitmap): Offset {
    val scale = imageScale(viewWidth, viewHeight, bitmap)
    val left = (viewWidth - bitmap.width * scale) / 2f; val top = (viewHeight - bitmap.height * scale) / 2f
    val x = ((position.x - left) / scale).coerceIn(0f, bitmap.width.toFloat()); val y = ((position.y - top) / scale).coerceIn(0f, bitmap.height.toFloat())
    return Offset(x / bitmap.width, y / bitmap.height)
}

/**
 * The corners may come in any order; min and max normalise them. Boxes under 0.01 in either
 * direction return null.
 */
internal fun normalizedRegion(start: Offset, end: Offset): MistakeCropRegion? {
    val left = minOf(start.x, end.x); val top = minOf(start.y, end.y); val right = maxOf(start.x, end.x); val bottom = maxOf(start.y, end.y)
    return if (right - left < 0.01f || bottom - top < 0.01f) null else MistakeCropRegion(left, top, right, bottom)
}

/**
 * Works one row at a time with a single-row buffer, so memory stays at one row of ints. setPixels
 * needs a mutable bitmap.
 */
private fun removeColoredInk(bitmap: Bitmap) {
    val width = bitmap.width; val pixels = IntArray(width)
    for (y in 0 until bitmap.height) {
        bitmap.getPixels(pixels, 0, width, 0, y, width, 1)
        for (x in 0 until width) {
            // spread is max minus min of the channels. (200, 40, 40) has spread 160 and max 200,
            // so it turns white. Grey (120, 120, 125) has spread 5 and is kept. Bright red (255,
            // 0, 0) is kept too, because its max is not below 238.
            val c = pixels[x]; val r = AndroidColor.red(c); val g = AndroidColor.green(c); val b = AndroidColor.blue(c); val spread = max(r, max(g, b)) - minOf(r, min(g, b))
            // 只把色差明显且不太亮的彩色像素抹白，黑灰题字保留
            if (spread > 42 && max(r, max(g, b)) < 238) pixels[x] = AndroidColor.WHITE
        }
        // 必须写回，否则像素扫描不会真落到编辑图上
        bitmap.setPixels(pixels, 0, width, 0, y, width, 1)
    }
}

/**
 * The first pass reads only the bounds; a missing or unreadable file gives non-positive sizes and
 * returns null before any pixels are loaded.
 */
fun decodeForEditing(path: String): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sample = 1
    // 限边降采，防超大图 OOM
    while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) > MAX_DECODE_SIDE) sample *= 2
    val option = BitmapFactory.Options().apply { inSampleSize = sample; inPreferredConfig = Bitmap.Config.ARGB_8888 }
    val decoded = BitmapFactory.decodeFile(path, option) ?: return null
    // The decoded bitmap may be immutable, so a mutable ARGB_8888 copy is returned for in-place
    // editing and the decoded one is recycled.
    return decoded.copy(Bitmap.Config.ARGB_8888, true).also { decoded.recycle() }
}

/**
 * Dark stops for the editor's vertical backdrop, matching at top and bottom with a slightly
 * lighter middle.
 */
private val EditorBackdrop = listOf(
    Color(0xFF05070B),
    Color(0xFF0B111B),
    Color(0xFF05070B)
)
