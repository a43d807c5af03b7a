/*
 * Draws the full-screen alarm-ringing UI in Jetpack Compose. AlarmRingScreen resolves the title
 * and address and reads the orientation, then stacks a gradient, the animated AlarmBackdrop grid
 * and either PortraitLayout or LandscapeLayout in one Box. A pulse scale from an infinite
 * transition is passed down as a plain Float to IconMedallion, while the stop and snooze callbacks
 * pass unchanged to the two AlarmActionButton clickables. The liquidGlass modifier gives the card,
 * medallion, badge and info panel their shared glass look, and the info panel appears only when
 * displayInfo is non-null, active and has non-empty title and content.
 */
package com.torritec.assistant.presentation

import android.content.res.Configuration
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.sin

private const val EXTRA_ALARM_ID = "alarmId"
private const val EXTRA_ALARM_TITLE = "alarm_title"
private const val EXTRA_ALARM_ADDRESS = "alarm_address"

// 背景:深色渐变
private val AlarmBgTop = Color(0xFF05070C)
private val AlarmBgMid = Color(0xFF0C1220)
private val AlarmBgBottom = Color(0xFF070B12)

// 强调色
internal val AlarmAccent = Color(0xFF7FA9FF)        // 主色(图标/光晕)
private val AlarmTextPrimary = Color(0xFFEDF1F7)
private val AlarmTextSecondary = Color(0xFF98A8BE)
private val AlarmStopAccent = Color(0xFFFF8A5C)     // 停止闹钟
private val AlarmSnoozeAccent = Color(0xFF57C785)   // 延后提醒
private val AlarmBadgeAccent = Color(0xFF6FD39B)    // 到达徽章
private val AlarmBadgeText = Color(0xFFB9EBCB)
private val AlarmInfoText = Color(0xFFC6D2E0)

/**
 * Values from alarm win field by field over alarmTitle and alarmAddress. displayInfo and
 * currentTime pass through as given. onStopPermanently and onSnooze are wired to the stop and
 * snooze buttons of whichever layout is composed.
 */
@Composable
internal fun AlarmRingScreen(
    alarm: AlarmRingInfo?,
    alarmTitle: String,
    alarmAddress: String?,
    displayInfo: DisplayInfoData?,
    currentTime: String,
    onStopPermanently: () -> Unit,
    onSnooze: () -> Unit
) {
    val configuration = LocalConfiguration.current
    // Any orientation other than landscape, including undefined or square, selects the portrait
    // layout.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // 闹钟图标的呼吸缩放
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Scale moves from 1 to 1.06 over 1400 ms and back again, so one full breath takes 2800 ms.
    // scale.value is read during composition below, so this composable recomposes on every
    // animation frame to pass the new pulse down.
    val scale = infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.06f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    // Each field from alarm falls back on its own. A non-null alarm with a null address still uses
    // alarmAddress.
    val resolvedTitle = alarm?.title ?: alarmTitle
    // A non-null alarm whose address is blank but not null keeps that blank string. The layouts
    // then hide the address row through isNullOrBlank.
    val resolvedAddress = alarm?.address ?: alarmAddress

    // Children of this Box draw in order: the gradient background, then the backdrop canvases,
    // then the layout on top. Moving AlarmBackdrop after the layout would cover the UI.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(AlarmBgTop, AlarmBgMid, AlarmBgBottom)
                )
            )
    ) {
        // Emits two full-size Canvases ahead of the layout so they sit behind all content.
        AlarmBackdrop()
        
        // Only one of the two layouts is composed at a time. Both take the same resolved values
        // and callbacks.
        if (isLandscape) {
            LandscapeLayout(
                currentTime = currentTime,
                title = resolvedTitle,
                address = resolvedAddress,
                displayInfo = displayInfo,
                pulse = scale.value,
                onCloseClick = onStopPermanently,
                onSnoozeClick = onSnooze
            )
        } else {
            PortraitLayout(
                currentTime = currentTime,
                title = resolvedTitle,
                address = resolvedAddress,
                displayInfo = displayInfo,
                pulse = scale.value,
                onCloseClick = onStopPermanently,
                onSnoozeClick = onSnooze
            )
        }
    }
}

/**
 * 像素网格背景:
 * - 底层静态径向渐变叠层(中上部强调色光晕 + 下部暗角)。
 * - 每个格点按确定性种子与动画相位叠加三路正弦,得出透明度,低于门槛的点不绘制。
 * - 色相随种子在青蓝区间内变化。
 */
@Composable
private fun AlarmBackdrop() {
    // Static layer, drawn once per size change. A soft accent glow is centred horizontally at 38%
    // of the height with a radius of 0.7 of the shorter side. A vignette centred at 62% height
    // follows. The brush's default clamp tile mode keeps the last colour stop past the radius, so
    // the 45% black covers everything outside 0.78 of the shorter side.
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawRect(
            Brush.radialGradient(
                colors = listOf(AlarmAccent.copy(alpha = 0.14f), Color.Transparent),
                center = Offset(size.width * 0.5f, size.height * 0.38f),
                radius = size.minDimension * 0.7f
            )
        )
        drawRect(
            Brush.radialGradient(
                colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.45f)),
                center = Offset(size.width * 0.5f, size.height * 0.62f),
                radius = size.minDimension * 0.78f
            )
        )
    }

    // Phase runs linearly from 0 to 1 over 5200 ms and then restarts. The delegated value is only
    // read inside the Canvas draw lambda, so each frame redraws this canvas without recomposing.
    val pulse by rememberInfiniteTransition(label = "gridPulse").animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(5200, easing = LinearEasing), RepeatMode.Restart),
        label = "gridPhase"
    )

    Canvas(modifier = Modifier.fillMaxSize()) {
        // Dots are squares 4.8 dp wide on a 36 dp grid. At density 3 on a 1080 px wide screen,
        // cell is 108 px, and cols becomes 1080 / 108 + 2 = 12. The extra columns are dropped by
        // the bounds check below, because column 10's centre at 1134 px lies past 1080 + 7.2.
        val cell = 36.dp.toPx()
        val radius = 2.4.dp.toPx()
        val t = pulse
        val cols = (size.width / cell).toInt() + 2
        val rows = (size.height / cell).toInt() + 2
        for (row in 0 until rows) {
            for (col in 0 until cols) {
                val cx = (col + 0.5f) * cell
                val cy = (row + 0.5f) * cell
                // Centres start at half a cell and only grow, so in practice only the right and
                // bottom limits ever skip a dot.
                if (cx < -radius || cx > size.width + radius ||
                    cy < -radius || cy > size.height + radius) continue
                // Row and column are never negative, so the modulo yields 0..99 and seed lies in
                // 0..0.99. Example: row 2, col 3 gives (62 + 51) % 100 = 13, so seed is 0.13 and
                // speed is 0.6 + 0.13 × 1.2 = 0.756. Speed ranges from 0.6 to about 1.79.
                val seed = ((row * 31 + col * 17) % 100) / 100f
                val speed = 0.6f + seed * 1.2f

                // 三路正弦叠加得到缓变强度场,再按种子缩放
                val slowField = (sin(t * PI.toFloat() * 1.3f * speed + row * 0.47f + col * 0.53f) * 0.5f +
                                 sin(t * PI.toFloat() * 0.7f * speed + row * 0.31f - col * 0.73f) * 0.3f +
                                 sin(t * PI.toFloat() * 2.1f * speed + row * 0.11f - col * 0.89f) * 0.2f) * 0.5f + 0.5f
                // The three sine weights 0.5, 0.3 and 0.2 sum to 1, so their sum stays in -1..1
                // and slowField in 0..1. base scales it down to between 0.30 and 0.993 of that.
                val base = 0.30f + seed * 0.70f
                val field = slowField * base
                // Threshold grows from 0.12 to about 0.2 with seed. Fields below it draw nothing,
                // and the rest are stretched so the threshold maps to 0.
                val thr = 0.12f + seed * 0.08f
                // Example with seed 0.13 and slowField 0.8: base is 0.391, so field is 0.3128. thr
                // is 0.1304, so activeFrac is (0.3128 − 0.1304) / 0.8696 ≈ 0.21, which gives an
                // alpha of about 0.038.
                val activeFrac = if (field < thr) 0f else (field - thr) / (1f - thr)

                // field never exceeds base, which is below 1, so activeFrac stays below 1. The
                // clamp keeps alpha within 0..0.18 regardless.
                val alpha = (activeFrac * 0.18f).coerceIn(0f, 0.18f)
                // Skips dots too faint to see, saving a draw call each.
                if (alpha > 0.001f) {
                    // Hue spans 185 to about 229.6 degrees, staying in the cyan-to-blue band for
                    // every seed.
                    val hue = 185f + seed * 45f
                    // The square is centred on the cell centre with side 2 × radius.
                    drawRect(
                        color = Color.hsv(hue, 0.7f, 0.85f, alpha),
                        topLeft = Offset(cx - radius, cy - radius),
                        size = Size(radius * 2, radius * 2)
                    )
                }
            }
        }
    }
}

@Composable
private fun PortraitLayout(
    currentTime: String,
    title: String,
    address: String?,
    displayInfo: DisplayInfoData?,
    pulse: Float,
    onCloseClick: () -> Unit,
    onSnoozeClick: () -> Unit
) {
    // safeDrawing covers the system bars, display cutout and keyboard, so no content or button
    // sits under them.
    val insets = WindowInsets.safeDrawing
    // Column measures unweighted children first, namely the spacers and the button row. The
    // weighted scroll Box then receives only the height left over. This keeps the buttons fully on
    // screen while a tall card scrolls inside its own box.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(insets)
            .padding(horizontal = 20.dp, vertical = 8.dp),
    ) {
        // 上方信息区：卡片过长时在此容器内滚动，不撑出边界
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.TopCenter
        ) {
            // fillMaxWidth lets the centred children share the full width inside the scroll
            // container.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(18.dp))
                AlarmTimeText(currentTime, 46.sp)
                Spacer(Modifier.height(12.dp))

                // Portrait sizes: a 78 dp medallion with a 34 dp icon, which IconMedallion wraps
                // in a 132.6 dp halo box.
                AlarmGlassCard(isLandscape = false) {
                    IconMedallion(pulse, 78.dp, 34.dp)
                    Spacer(Modifier.height(16.dp))
                    AlarmTitleText(title, 22.sp)
                    // Null, empty and whitespace-only addresses all hide the row together with its
                    // spacer. After this check, address smart-casts to String.
                    if (!address.isNullOrBlank()) {
                        Spacer(Modifier.height(8.dp))
                        AddressRow(address, 14.sp)
                    }
                    Spacer(Modifier.height(20.dp))
                    // The badge is always shown and does not depend on any passed data.
                    ArrivalBadge(isLandscape = false)
                    // This is the same four-part condition as hasInfo in LandscapeLayout. Both
                    // need changing together, or the panel will show in one orientation only.
                    if (displayInfo != null && displayInfo.isActive &&
                        displayInfo.title.isNotEmpty() && displayInfo.content.isNotEmpty()
                    ) {
                        Spacer(Modifier.height(16.dp))
                        AlarmInfoPanel(displayInfo, isLandscape = false)
                    }
                }
                Spacer(Modifier.height(18.dp))
            }
        }

        // 底部按钮固定可见（避开手势/导航条由 safeDrawing 保证）
        Spacer(Modifier.height(6.dp))
        // Both buttons use weight 1f, so they split the width equally after the 12 dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Stop routes onCloseClick, which is AlarmRingScreen's onStopPermanently.
            AlarmActionButton(
                text = "停止闹钟",
                icon = Icons.Default.Close,
                accent = AlarmStopAccent,
                isLandscape = false,
                modifier = Modifier.weight(1f),
                onClick = onCloseClick
            )
            // Snooze routes onSnoozeClick, which is AlarmRingScreen's onSnooze.
            AlarmActionButton(
                text = "稍后提醒",
                icon = Icons.Default.Notifications,
                accent = AlarmSnoozeAccent,
                isLandscape = false,
                modifier = Modifier.weight(1f),
                onClick = onSnoozeClick
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}

@Composable
private fun LandscapeLayout(
    currentTime: String,
    title: String,
    address: String?,
    displayInfo: DisplayInfoData?,
    pulse: Float,
    onCloseClick: () -> Unit,
    onSnoozeClick: () -> Unit
) {
    val insets = WindowInsets.safeDrawing
    // The fixed 16 dp spacer is measured first. The remaining width is then split 62/38 between
    // the scrollable card column and the button column.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(insets)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左: 时间 + 闹钟卡片 — 高度受限时整列可滚动，按钮始终固定可见
        Box(
            modifier = Modifier
                .weight(0.62f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Landscape uses a smaller 30 sp clock to fit the reduced height.
                AlarmTimeText(currentTime, 30.sp)
                Spacer(Modifier.height(8.dp))
                // A local Boolean does not smart-cast displayInfo. The null check is therefore
                // repeated where the panel is composed.
                val hasInfo = displayInfo != null && displayInfo.isActive &&
                    displayInfo.title.isNotEmpty() && displayInfo.content.isNotEmpty()
                // Inside the card, the icon column takes 42% of the row when the panel is present
                // and the full width otherwise. The panel takes the remaining 58% after a 12 dp
                // gap.
                AlarmGlassCard(isLandscape = true) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 左-上: 图标 + 位置(右侧有信息面板时收窄，否则占满)
                        Column(
                            modifier = Modifier.weight(if (hasInfo) 0.42f else 1f),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // A 46 dp medallion gives a 78.2 dp halo box, which is 1.7 times
                            // larger.
                            IconMedallion(pulse, 46.dp, 20.dp)
                            Spacer(Modifier.height(6.dp))
                            AlarmTitleText(title, 16.sp)
                            if (!address.isNullOrBlank()) {
                                Spacer(Modifier.height(3.dp))
                                AddressRow(address, 11.sp)
                            }
                            Spacer(Modifier.height(8.dp))
                            ArrivalBadge(isLandscape = true)
                        }
                        // 右: 信息面板
                        if (hasInfo && displayInfo != null) {
                            // The explicit null check on the enclosing if lets displayInfo pass as
                            // non-null here. hasInfo alone would not compile as a non-null
                            // argument.
                            Spacer(Modifier.width(12.dp))
                            AlarmInfoPanel(displayInfo, isLandscape = true, modifier = Modifier.weight(0.58f))
                        }
                    }
                }
            }
        }

        // Fixed gap between the card column and the buttons, kept out of the weighted split.
        Spacer(Modifier.width(16.dp))

        // 右: 操作按钮
        Column(
            modifier = Modifier
                .weight(0.38f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // In landscape the buttons stack vertically, each filling the 38% column, and are
            // centred as a group.
            AlarmActionButton(
                text = "停止闹钟",
                icon = Icons.Default.Close,
                accent = AlarmStopAccent,
                isLandscape = true,
                modifier = Modifier.fillMaxWidth(),
                onClick = onCloseClick
            )
            Spacer(Modifier.height(12.dp))
            AlarmActionButton(
                text = "稍后提醒",
                icon = Icons.Default.Notifications,
                accent = AlarmSnoozeAccent,
                isLandscape = true,
                modifier = Modifier.fillMaxWidth(),
                onClick = onSnoozeClick
            )
        }
    }
}

/** 液态玻璃：半透明渐变填充 + 上亮下暗的渐变描边 + 带颜色的外发光阴影 */
private fun Modifier.liquidGlass(
    shape: Shape,
    tint: Color = Color.White,
    fillTop: Float = 0.13f,
    fillBottom: Float = 0.035f,
    borderTint: Color = Color.White,
    borderTop: Float = 0.34f,
    borderBottom: Float = 0.06f,
    glow: Color? = AlarmAccent,
    glowStrength: Float = 0.18f,
    shadowElevation: Dp = 16.dp
): Modifier {
    // Without a glow colour, the shadow turns black with fixed alphas: 0.24 ambient and 0.20 spot.
    // With a glow, ambient uses glowStrength and spot uses 80% of it. For example, the default of
    // 0.18 gives a spot of 0.144.
    val glowColor = glow ?: Color.Black
    val ambient = if (glow != null) glowStrength else 0.24f
    val spot = if (glow != null) glowStrength * 0.8f else 0.20f
    // The shadow comes before clip and uses clip = false, so the glow can spread outside the
    // shape. Everything after clip is cut to the shape. Draw order is fill gradient, then the
    // highlights, then the border, then content.
    return this
        .shadow(
            elevation = shadowElevation,
            shape = shape,
            clip = false,
            ambientColor = glowColor.copy(alpha = ambient),
            spotColor = glowColor.copy(alpha = spot)
        )
        .clip(shape)
        .background(
            Brush.verticalGradient(listOf(tint.copy(alpha = fillTop), tint.copy(alpha = fillBottom))),
            shape
        )
        .drawBehind {
            // 内部高光：顶部光泽 + 底部反光 + 中心微弱强调色光晕
            val inset = 3.5f.dp.toPx()
            val cx = size.width / 2f
            val cy = size.height / 2f
            // Highlights are circles centred on the element, with a radius of half the shorter
            // side minus 3.5 dp. On a 300 × 200 dp card, r is 96.5 dp, so the gloss is a central
            // disc rather than a full-card wash. On a circle it nearly fills the shape.
            val r = size.minDimension / 2f - inset
            // Top gloss fades from 18% white at the circle's top to 6% at 42% of its height, and
            // then to clear.
            drawCircle(
                Brush.verticalGradient(
                    colorStops = *arrayOf(
                        0f to Color.White.copy(alpha = 0.18f),
                        0.42f to Color.White.copy(alpha = 0.06f),
                        1f to Color.Transparent
                    ),
                    startY = cy - r,
                    endY = cy + r
                ), r, Offset(cx, cy)
            )
            // A 4 dp ring is lit only across its lower 40%, where alpha rises to 16% white, giving
            // a bottom reflection.
            drawCircle(
                Brush.verticalGradient(
                    colorStops = *arrayOf(
                        0f to Color.Transparent,
                        0.6f to Color.Transparent,
                        1f to Color.White.copy(alpha = 0.16f)
                    ),
                    startY = cy - r,
                    endY = cy + r
                ), r, Offset(cx, cy), style = Stroke(width = 4f.dp.toPx())
            )
            // The accent tint fades out by 0.7 r. Clamping leaves the outer part of the circle
            // transparent.
            drawCircle(
                Brush.radialGradient(
                    colorStops = *arrayOf(
                        0f to AlarmAccent.copy(alpha = 0.09f),
                        0.6f to AlarmAccent.copy(alpha = 0.02f),
                        1f to Color.Transparent
                    ),
                    center = Offset(cx, cy), radius = r * 0.7f
                ), r, Offset(cx, cy)
            )
        }
        .border(
            1.dp,
            Brush.verticalGradient(listOf(borderTint.copy(alpha = borderTop), borderTint.copy(alpha = borderBottom))),
            shape
        )
}

@Composable
private fun AlarmGlassCard(isLandscape: Boolean, content: @Composable () -> Unit) {
    // Landscape uses tighter corners, a weaker glow, a lower elevation and less padding than
    // portrait.
    val shape = RoundedCornerShape(if (isLandscape) 26.dp else 32.dp)
    // content has no ColumnScope receiver. It still lays out vertically, but callers cannot use
    // Column-scope modifiers such as weight on its children.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .liquidGlass(
                shape = shape,
                glowStrength = if (isLandscape) 0.16f else 0.20f,
                shadowElevation = if (isLandscape) 14.dp else 20.dp
            )
            .padding(
                horizontal = if (isLandscape) 18.dp else 22.dp,
                vertical = if (isLandscape) 16.dp else 22.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = { content() }
    )
}

@Composable
private fun AlarmTimeText(time: String, fontSize: TextUnit) {
    // Shows currentTime exactly as passed, with no formatting applied here.
    Text(
        text = time,
        color = AlarmTextPrimary,
        fontSize = fontSize,
        fontWeight = FontWeight.Light,
        letterSpacing = 3.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun AlarmTitleText(title: String, fontSize: TextUnit) {
    // Long titles wrap to at most two lines and then end in an ellipsis.
    Text(
        text = title,
        color = Color.White,
        fontSize = fontSize,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
}

/** 图标徽章：居中强调色外发光 + 半透明玻璃台面 + 细腻描边 */
@Composable
private fun IconMedallion(pulse: Float, size: Dp, iconSize: Dp) {
    // The outer box is 1.7 times the medallion size, leaving room for the halo and for the pulse
    // to grow without changing layout.
    Box(
        modifier = Modifier.size(size * 1.7f),
        contentAlignment = Alignment.Center
    ) {
        // With default centre and radius, the radial brush centres on this box and reaches half
        // its side, fading the accent out at the edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(listOf(AlarmAccent.copy(alpha = 0.24f), Color.Transparent)),
                    CircleShape
                )
        )
        // scale applies at draw time ahead of liquidGlass, so shadow, fill, border and icon all
        // pulse together while the layout size stays fixed. At most this is 78 × 1.06 ≈ 82.7 dp,
        // inside the 132.6 dp box.
        Box(
            modifier = Modifier
                .size(size)
                .scale(pulse)
                .liquidGlass(
                    shape = CircleShape,
                    fillTop = 0.18f,
                    fillBottom = 0.06f,
                    borderTop = 0.42f,
                    borderBottom = 0.10f,
                    glowStrength = 0.10f,
                    shadowElevation = 10.dp
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Notifications,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = Color.White
            )
        }
    }
}

@Composable
private fun AddressRow(address: String, fontSize: TextUnit) {
    Row(
        modifier = Modifier.padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The pin icon stays 14 dp whatever fontSize is passed.
        Icon(
            imageVector = Icons.Default.Place,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = AlarmTextSecondary
        )
        Spacer(Modifier.width(5.dp))
        // Addresses wrap to at most two lines and then end in an ellipsis.
        Text(
            text = address,
            color = AlarmTextSecondary,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun ArrivalBadge(isLandscape: Boolean) {
    // RoundedCornerShape(50) uses 50 percent corners, giving a pill shape. The green accent tints
    // the fill, border and glow alike.
    Row(
        modifier = Modifier
            .liquidGlass(
                shape = RoundedCornerShape(50),
                tint = AlarmBadgeAccent,
                fillTop = 0.20f,
                fillBottom = 0.07f,
                borderTint = AlarmBadgeAccent,
                borderTop = 0.42f,
                borderBottom = 0.12f,
                glow = AlarmBadgeAccent,
                glowStrength = 0.14f,
                shadowElevation = 8.dp
            )
            .padding(
                horizontal = if (isLandscape) 15.dp else 18.dp,
                vertical = if (isLandscape) 8.dp else 9.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A solid 6 dp dot marks the badge, followed by an 8 dp gap.
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(AlarmBadgeAccent, CircleShape)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "即将到达指定位置",
            color = AlarmBadgeText,
            fontSize = if (isLandscape) 12.sp else 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun AlarmInfoPanel(
    displayInfo: DisplayInfoData,
    isLandscape: Boolean,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(if (isLandscape) 18.dp else 22.dp)
    // The caller's modifier comes first, so in landscape weight(0.58f) sets the width that
    // fillMaxWidth then fills. Passing glow = null together with zero elevation means no shadow is
    // drawn.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .liquidGlass(
                shape = shape,
                fillTop = 0.08f,
                fillBottom = 0.02f,
                borderTop = 0.20f,
                borderBottom = 0.05f,
                glow = null,
                shadowElevation = 0.dp
            )
            .padding(if (isLandscape) 14.dp else 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = displayInfo.title,
            color = Color.White,
            fontSize = if (isLandscape) 15.sp else 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(if (isLandscape) 8.dp else 10.dp))
        // The content sits in its own inset box with a 5% white fill and an 8% border. Its line
        // heights are set apart from the title's.
        Text(
            text = displayInfo.content,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(14.dp))
                .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(14.dp))
                .padding(if (isLandscape) 12.dp else 14.dp),
            color = AlarmInfoText,
            fontSize = if (isLandscape) 12.5.sp else 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = if (isLandscape) 19.sp else 22.sp
        )
    }
}

/**
 * 实体感操作按钮：主色渐变填充 + 顶部光泽 + 白色渐变描边 + 主色投影。
 */
@Composable
private fun AlarmActionButton(
    text: String,
    icon: ImageVector,
    accent: Color,
    isLandscape: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Pill shape shared by the shadow, clip, both backgrounds and the border.
    val shape = RoundedCornerShape(50)
    // The accent gradient is drawn first and the white gloss second, on top of it. clickable comes
    // after clip, so the ripple stays inside the pill. Because padding follows clickable, the
    // whole pill is the touch target at a fixed 46 or 52 dp height.
    Row(
        modifier = modifier
            .height(if (isLandscape) 46.dp else 52.dp)
            .shadow(
                elevation = 16.dp, shape = shape, clip = false,
                ambientColor = accent.copy(alpha = 0.45f), spotColor = accent.copy(alpha = 0.35f)
            )
            .clip(shape)
            .background(
                Brush.verticalGradient(listOf(accent.copy(alpha = 0.92f), accent.copy(alpha = 0.60f))),
                shape
            )
            .background(
                Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.22f), Color.Transparent)),
                shape
            )
            .border(
                1.dp,
                Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.55f), Color.White.copy(alpha = 0.10f))),
                shape
            )
            .clickable(onClick = onClick)
            .padding(horizontal = if (isLandscape) 12.dp else 16.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon size steps down from 18 to 16 dp in landscape, alongside the smaller text.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(if (isLandscape) 16.dp else 18.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(7.dp))
        Text(
            text = text,
            color = Color.White,
            fontSize = if (isLandscape) 14.sp else 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
