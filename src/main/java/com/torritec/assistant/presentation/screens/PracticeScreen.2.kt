package com.torritec.assistant.presentation.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torritec.assistant.domain.model.Question
import com.torritec.assistant.presentation.components.glass.glassSurface
import com.torritec.assistant.presentation.components.glass.isGlassDark
import java.util.Locale

private val WrongRed = Color(0xFFE05B4C)

@Composable
fun TimerDisplay(remainingTime: Int) {
    // remainingTime is in seconds; minutes are never wrapped into hours, so 3725 shows "62:05".
    val minutes = remainingTime / 60
    val seconds = remainingTime % 60

    // At or below 300 seconds, both the icon and the text switch to WrongRed.
    val isLowTime = remainingTime <= 300
    val textColor = if (isLowTime) WrongRed else MaterialTheme.colorScheme.primary

    Row(
        modifier = Modifier
            .glassSurface(shape = RoundedCornerShape(50), showShadow = false)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Timer,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = textColor,
        )
        // Formatting uses the default locale, so the digits follow that locale's numerals.
        Text(
            text = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds),
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
fun QuestionNavigator(
    questions: List<Question>,
    currentIndex: Int,
    answers: Map<String, String>,
    onQuestionClick: (Int) -> Unit,
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Badges are numbered from 1, while onQuestionClick receives the 0-based index. A question
        // counts as answered when its questionId is a key in answers, even if the stored answer is
        // empty.
        items(questions.size) { index ->
            QuestionNumberBadge(
                number = index + 1,
                isCurrent = index == currentIndex,
                isAnswered = answers.containsKey(questions[index].questionId),
                onClick = { onQuestionClick(index) },
            )
        }
    }
}

@Composable
fun QuestionNumberBadge(
    number: Int,
    isCurrent: Boolean,
    isAnswered: Boolean,
    onClick: () -> Unit,
) {
    val dark = isGlassDark()
    val primary = MaterialTheme.colorScheme.primary

    // Current takes precedence over answered, so the current badge never gets the answered text
    // color.
    val textColor = when {
        isCurrent -> if (dark) Color.White else primary
        isAnswered -> MaterialTheme.colorScheme.onSurface
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    Box(
        modifier = Modifier
            .size(38.dp)
            .glassSurface(shape = CircleShape, highlighted = isCurrent, showShadow = false)
            .then(
                if (!isCurrent && isAnswered) Modifier.border(1.dp, primary.copy(alpha = 0.5f), CircleShape)
                else Modifier
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(number.toString(), color = textColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// Strips a leading "N." numbering and question-type prefixes from a title.
private fun cleanQuestionTitle(title: String): String {
    // Order matters: the numbering is stripped first, so "3. 选择题2 题干" becomes "题干". Each pattern
    // is anchored and applied once, so "选择题 3. x" keeps "3. x".
    return title
        .replace(Regex("^\\d+\\.\\s*"), "")
        .replace(Regex("^选择题\\d*\\s*"), "")
        .replace(Regex("^判断题\\d*\\s*"), "")
        .replace(Regex("^多选题\\d*\\s*"), "")
        .replace(Regex("^填空题\\d*\\s*"), "")
}
