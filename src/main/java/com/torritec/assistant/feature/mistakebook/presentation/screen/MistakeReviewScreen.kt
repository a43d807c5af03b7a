/*
 * Renders the review page for one mistake record held by MistakeReviewViewModel. It collects the
 * view model's UI state and shows one of three things: a loading overlay, an empty state, or a
 * lazy list with metadata tags, images, stem text, knowledge point and review history. The two
 * bottom-bar buttons send a review result through markReviewed, either the view model's
 * pendingStatus() or STATUS_MASTERED. The edit action hands the mistake's id and personId to the
 * caller. The private helpers ReviewMetadata and formatReviewDate build the tag row and the
 * last-review text.
 */
package com.torritec.assistant.feature.mistakebook.presentation.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.feature.mistakebook.domain.model.STATUS_MASTERED
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassOutlineButton
import com.torritec.assistant.feature.mistakebook.presentation.component.GlassTag
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeBusyOverlay
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeEmptyState
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeImagePreview
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeMessageHandler
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeScaffold
import com.torritec.assistant.feature.mistakebook.presentation.component.MistakeSectionCard
import com.torritec.assistant.feature.mistakebook.presentation.viewmodel.MistakeReviewViewModel
import com.torritec.assistant.presentation.components.glass.GlassTextButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Navigation stays with the caller: onBack closes the screen, and onEdit receives the mistake id
 * and its nullable personId. The view model is resolved through Hilt unless one is passed in.
 */
@Composable
fun MistakeReviewScreen(
    onBack: () -> Unit,
    onEdit: (String, String?) -> Unit,
    viewModel: MistakeReviewViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new state value triggers recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // The remember key is the mistake id, so the selected image index goes back to 0 whenever a
    // different mistake (or null) is shown. It survives recompositions for the same mistake.
    var selectedImage by remember(state.mistake?.id) { mutableStateOf(0) }
    // Screens shorter than 480dp count as compact. For example, a 400dp-tall landscape window
    // shows the main preview at 190dp instead of 310dp.
    val compactHeight = LocalConfiguration.current.screenHeightDp < 480
    // The same snackbarHostState is passed to the scaffold below, so both work with one host.
    MistakeMessageHandler(viewModel.messages, snackbarHostState)

    MistakeScaffold(
        title = "复习错题",
        subtitle = "查看解析并标记掌握状态",
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        actions = {
            state.mistake?.let { mistake ->
                GlassTextButton(text = "编辑", onClick = { onEdit(mistake.id, mistake.personId) })
            }
        },
        bottomBar = {
            state.mistake?.let {
                // The bar only appears once a mistake is loaded. weight(1f) on each button splits
                // the row evenly between them.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The not-mastered button sends whatever status viewModel.pendingStatus()
                    // returns rather than a fixed constant. Both buttons are disabled while isBusy
                    // is true, so a second result cannot be sent during a save.
                    GlassOutlineButton(
                        enabled = !state.isBusy,
                        onClick = { viewModel.markReviewed(viewModel.pendingStatus()) },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("未掌握")
                    }
                    GlassButton(
                        enabled = !state.isBusy,
                        onClick = { viewModel.markReviewed(STATUS_MASTERED) },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("已掌握")
                    }
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
            // Branch order matters: isLoading is checked first, so a mistake that is still null
            // during loading shows the overlay, not the "unavailable" empty state.
            when {
                state.isLoading -> MistakeBusyOverlay("正在读取错题")
                state.mistake == null -> MistakeEmptyState(
                    title = "错题不可用",
                    body = "这道错题可能已被删除，返回列表重新选择。",
                )
                else -> {
                    // The previous branch has already excluded a null mistake, so the non-null
                    // assertion holds here.
                    val mistake = state.mistake!!
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item {
                            MistakeSectionCard {
                                ReviewMetadata(mistake)
                            }
                        }
                        // The image item is skipped entirely for an empty list. This also keeps
                        // the coerceIn below from seeing an upper bound of -1, which would make it
                        // throw.
                        if (mistake.images.isNotEmpty()) {
                            item {
                                // Clamps a stale index into range. For example, a selection of 3
                                // on a mistake with two images becomes 1, and the thumbnail
                                // highlight follows the clamped value.
                                val activeImage = selectedImage.coerceIn(0, mistake.images.lastIndex)
                                // The large preview asks for a 2200 decode width, while thumbnails
                                // below ask for 320.
                                MistakeImagePreview(
                                    path = mistake.images[activeImage].cleanPath,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(if (compactHeight) 190.dp else 310.dp)
                                        .clip(RoundedCornerShape(14.dp))
                                        .background(MaterialTheme.colorScheme.surfaceVariant),
                                    decodeWidth = 2200,
                                )
                                // Thumbnails appear only for two or more images, because a single
                                // image needs no picker.
                                if (mistake.images.size > 1) {
                                    Spacer(Modifier.height(10.dp))
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .horizontalScroll(rememberScrollState()),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        mistake.images.forEachIndexed { index, image ->
                                            val selected = index == activeImage
                                            // Only the active thumbnail gets a 2dp primary-colour
                                            // border. The others get a zero-width border. A tap
                                            // shows that image in the large preview.
                                            MistakeImagePreview(
                                                path = image.cleanPath,
                                                modifier = Modifier
                                                    .size(58.dp)
                                                    .clip(RoundedCornerShape(8.dp))
                                                    .clickable { selectedImage = index }
                                                    .border(
                                                        width = if (selected) 2.dp else 0.dp,
                                                        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                                                        shape = RoundedCornerShape(8.dp),
                                                    ),
                                                decodeWidth = 320,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        item {
                            MistakeSectionCard {
                                Text("题干", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
                                Spacer(Modifier.height(8.dp))
                                // A blank stem, including one that is only whitespace, shows the
                                // placeholder text instead.
                                Text(
                                    text = mistake.stemText.ifBlank { "未填写题干文字" },
                                    style = MaterialTheme.typography.bodyLarge,
                                    lineHeight = MaterialTheme.typography.bodyLarge.lineHeight,
                                )
                            }
                        }
                        // The knowledge card is left out completely when the knowledge text is
                        // blank.
                        if (mistake.knowledge.isNotBlank()) {
                            item {
                                MistakeSectionCard {
                                    Text("知识点：${mistake.knowledge}", style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                        }
                        item {
                            Text(
                                text = buildString {
                                    // With reviewCount 3 and lastReviewAt 0, this produces "已复习 3
                                    // 次 · 上次：尚未复习".
                                    append("已复习 ${mistake.reviewCount} 次 · 上次：${formatReviewDate(mistake.lastReviewAt)}")
                                    // The remaining count is added only when it is positive. For
                                    // example, 2 appends " · 还有 2 道待复习", while 0 appends nothing.
                                    if (state.remainingCount > 0) append(" · 还有 ${state.remainingCount} 道待复习")
                                },
                                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    // Placed after the LazyColumn inside the same Box, so the saving overlay is
                    // drawn on top of the loaded content instead of replacing it.
                    if (state.isBusy) MistakeBusyOverlay("正在保存复习结果")
                }
            }
        }
    }
}

/**
 * Builds a horizontally scrolling row of tags, so long subject, grade or reason labels scroll
 * instead of wrapping. The subject tag is always present and marked selected, falling back to
 * "未分类" when blank. Grade and reason tags appear only when non-blank.
 */
@Composable
private fun ReviewMetadata(mistake: Mistake) {
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassTag(mistake.subject.ifBlank { "未分类" }, selected = true)
        if (mistake.grade.isNotBlank()) GlassTag(mistake.grade)
        if (mistake.reason.isNotBlank()) GlassTag(mistake.reason)
        // Only STATUS_MASTERED reads as mastered. Every other value, including unknown codes, shows
        // as pending review.
        GlassTag(if (mistake.status == STATUS_MASTERED) "已掌握" else "待复习")
    }
}

/**
 * A timestamp of zero or below means the mistake has never been reviewed. Any other value is read
 * as epoch milliseconds and formatted in the default time zone with a Chinese year-month-day
 * pattern, with no leading zeros on month or day. A new SimpleDateFormat is built on each call, so
 * no formatter instance is shared between calls.
 */
private fun formatReviewDate(timestamp: Long): String =
    if (timestamp <= 0L) "尚未复习" else SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(Date(timestamp))
