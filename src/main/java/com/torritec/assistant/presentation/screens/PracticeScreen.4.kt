package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.presentation.components.glass.isGlassDark

val CorrectGreen = Color(0xFF2E9E5B)
val WrongRed = Color(0xFFE05B4C)

/**

 * 选项卡片
 * - 选择模式：点击选中并高亮已选；正确选项着绿、错误选项着红
 * - isMultiple 控制圆点（单选）/圆角方块（多选）指示器
 * - 选项文本可能较长，撑满并允许多行换行
 */
@Composable
fun OptionCard(
    text: String,
    isSelected: Boolean,
    isCorrect: Boolean,
    isWrong: Boolean,
    isSubmitted: Boolean,
    isMultiple: Boolean = false,
    onClick: () -> Unit
) {
    val glassDark = isGlassDark()
    val accent = MaterialTheme.colorScheme.primary
    // Priority is correct, then wrong, then selected, so a selected correct option shows green.
    // Null only when none of the three flags is set.
    val stateColor = when {
        isCorrect -> CorrectGreen
        isWrong -> WrongRed
        isSelected -> accent
        else -> null
    }
    val shape = RoundedCornerShape(18.dp)
    // Clip comes before clickable so the ripple stays inside the rounded corners. Padding comes
    // after it, so the padded area is clickable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                stateColor?.copy(alpha = if (glassDark) 0.18f else 0.10f)
                    ?: if (isSelected) accent.copy(alpha = if (glassDark) 0.24f else 0.14f)
                    else Color.White.copy(alpha = if (glassDark) 0.07f else 0.58f),
                shape
            )
            .border(
                width = if (stateColor != null || isSelected) 1.5.dp else 1.dp,
                color = stateColor ?: Color.White.copy(alpha = if (glassDark) 0.17f else 0.85f),
                shape = shape
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // After submit the indicator becomes a check, a cross or an empty 22dp spacer, so option
        // text stays aligned across all cards.
        if (isSubmitted) {
            when {
                isCorrect -> Icon(Icons.Filled.Check, null, modifier = Modifier.size(22.dp), tint = CorrectGreen)
                isWrong -> Icon(Icons.Filled.Close, null, modifier = Modifier.size(22.dp), tint = WrongRed)
                else -> Spacer(modifier = Modifier.size(22.dp))
            }
        } else {
            // This shadows the card's 18dp shape for the indicator only: a 6dp rounded square for
            // multiple choice, a circle for single choice.
            val shape = if (isMultiple) RoundedCornerShape(6.dp) else CircleShape
            val mark = Modifier
                .size(22.dp)
                .clip(shape)
                .background(
                    if (isSelected) accent else Color.Transparent
                )
            val borderMod = if (isSelected) {
                Modifier.border(2.dp, accent, shape)
            } else {
                Modifier.border(2.dp, MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f), shape)
            }
            // The border is appended after the clip and fill, so it draws over the fill with the
            // same shape.
            Box(modifier = mark.then(borderMod), contentAlignment = Alignment.Center) {
                if (isSelected) {
                    Icon(Icons.Filled.Check, null, modifier = Modifier.size(13.dp), tint = Color.White)
                }
            }
        }
        // Weight takes the width left after the 22dp indicator and 12dp gap, so long text wraps
        // instead of overflowing.
        Text(
            text = text,
            fontSize = 14.sp,
            lineHeight = 21.sp,
            color = stateColor ?: MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f)
        )
    }
}
