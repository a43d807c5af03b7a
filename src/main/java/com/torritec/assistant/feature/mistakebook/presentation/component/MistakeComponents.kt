/*
 * Shared Compose building blocks for the mistake-book screens, most of them thin wrappers that fix
 * shape, colour and padding on top of the app's glass components or Material 3.
 * MistakeImagePreview decodes a file on Dispatchers.IO inside produceState, so it first draws an
 * empty box and redraws once the bitmap arrives. MistakeMessageHandler and MistakeScaffold are
 * meant to share one SnackbarHostState: the handler pushes each string from a Flow into it, and
 * the scaffold displays it. mistakeTitle is the only non-composable here; it picks the display
 * text for a Mistake.
 */
package com.torritec.assistant.feature.mistakebook.presentation.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torritec.assistant.feature.mistakebook.domain.model.Mistake
import com.torritec.assistant.presentation.components.glass.GlassCardSurface
import com.torritec.assistant.presentation.components.glass.GlassChip
import com.torritec.assistant.presentation.components.glass.GlassFilledButton
import com.torritec.assistant.presentation.components.glass.GlassFloatingBar
import com.torritec.assistant.presentation.components.glass.GlassScaffold
import com.torritec.assistant.presentation.components.glass.glassSurface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Row content that renders nothing.
val emptyRowContent: @Composable (RowScope.() -> Unit) = @Composable
{ }

/** Filled accent button of the mistake book. */
@Composable
fun GlassButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // Every argument is forwarded unchanged, so all styling comes from GlassFilledButton.
    GlassFilledButton(onClick = onClick, modifier = modifier, enabled = enabled, content = content)
}

/** Outlined glass button of the mistake book. */
@Composable
fun GlassOutlineButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // The 48dp minimum height keeps the button a usable touch target even with small content. The
    // outline fades from 0.6 to 0.25 alpha when disabled, while the fill stays a 60% surface tint
    // in both states.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minHeight = 48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f)),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = if (enabled) 0.6f else 0.25f)),
        content = content,
    )
}

/** Glass card; [selected] tints it, [padding] and [contentPadding] name the same inset. */
@Composable
fun GlassCard(
    shape: Shape = RoundedCornerShape(22.dp),
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    padding: PaddingValues = contentPadding,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Only padding reaches the surface. contentPadding counts only as the default for padding, so
    // a caller that sets padding overrides whatever contentPadding holds.
    GlassCardSurface(shape, selected, onClick, padding, content)
}

/** Pill label; [selected] tints it with the accent. */
@Composable
fun GlassTag(text: String, selected: Boolean = false) {
    // Text and background use the same colour, the background at 12% alpha, so selection changes
    // both together.
    val color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // RoundedCornerShape(50) rounds each corner by half the height, which gives a pill. maxLines =
    // 1 keeps long labels on a single line.
    Text(
        text = text,
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 3.dp),
        color = color,
        style = MaterialTheme.typography.labelMedium,
        maxLines = 1,
    )
}

/** Fills its parent with a scrim, a spinner and [message], and takes the taps beneath it. */
@Composable
fun MistakeBusyOverlay(message: String) {
    // The empty clickable with no indication swallows taps, so controls beneath the scrim can't be
    // used while busy, and no ripple shows. The remembered interaction source stays stable across
    // recompositions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.18f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.glassSurface(RoundedCornerShape(20.dp)).padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
            Spacer(Modifier.height(12.dp))
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** One chip per key to label pair; tapping a chip passes its key to [onSelected]. */
@Composable
fun MistakeChoiceRow(options: List<Pair<String, String>>, selected: String, onSelected: (String) -> Unit) {
    // Horizontal scrolling lets any number of chips sit in one line on a narrow screen instead of
    // wrapping.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A chip is highlighted when its key equals selected. Duplicate keys therefore light up
        // together, and a selected value that matches no key lights none.
        options.forEach { (key, label) ->
            GlassChip(text = label, selected = key == selected, onClick = { onSelected(key) })
        }
    }
}

/** Centred title and explanation; [body] names the same text as [detail]. */
@Composable
fun MistakeEmptyState(title: String, detail: String = "", body: String = detail) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        // Only body is drawn. detail has an effect only as body's default value.
        Text(body, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/**
 * Shows the image file at [path], decoded off the main thread with BitmapFactory and subsampled
 * to about [decodeWidth] pixels wide. Nothing is drawn while it loads or when it can't be read.
 */
@Composable
fun MistakeImagePreview(path: String, modifier: Modifier = Modifier, decodeWidth: Int) {
    // produceState restarts the load whenever path or decodeWidth changes, and starts from null,
    // so nothing is drawn until decoding finishes.
    val bitmap by produceState<Bitmap?>(null, path, decodeWidth) {
        value = withContext(Dispatchers.IO) {
            // The first pass reads only the dimensions. If the file can't be read, outWidth is not
            // positive, so the loop leaves sample at 1 and the second decode yields null.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            // Doubles the sample while halving once more would still leave at least decodeWidth
            // pixels. For a 4000-wide image and decodeWidth 800: 2000 and 1000 pass, 500 fails, so
            // sample is 4 and the result is 1000 wide. A decodeWidth of zero or less skips
            // subsampling.
            while (decodeWidth > 0 && bounds.outWidth / (sample * 2) >= decodeWidth) sample *= 2
            BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        }
    }
    // The Box keeps whatever size the modifier gives it, so the layout doesn't jump when the
    // bitmap appears.
    Box(modifier, contentAlignment = Alignment.Center) {
        bitmap?.let {
            Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        }
    }
}

/** Shows each message from [messages] in the snackbar host. */
@Composable
fun MistakeMessageHandler(messages: Flow<String>, snackbarHostState: SnackbarHostState) {
    // The collector restarts if either key changes. showSnackbar suspends until the current
    // snackbar is dismissed, so the next message isn't collected until then.
    LaunchedEffect(messages, snackbarHostState) {
        messages.collect { snackbarHostState.showSnackbar(it) }
    }
}

/** Glass scaffold with a back button; the bottom bar floats in a glass bar. */
@Composable
fun MistakeScaffold(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState,
    actions: @Composable RowScope.() -> Unit = emptyRowContent,
    bottomBar: (@Composable () -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    // A null bottomBar stays null, so GlassScaffold gets no bar. Otherwise the content is wrapped
    // in a weight(1f) Box so it takes the width left in the floating bar.
    GlassScaffold(
        title = title,
        subtitle = subtitle,
        onBack = onBack,
        actions = actions,
        snackbarHostState = snackbarHostState,
        bottomBar = if (bottomBar == null) null else {
            { GlassFloatingBar { Box(Modifier.weight(1f)) { bottomBar() } } }
        },
        content = content,
    )
}

/** Glass card for one section of a page. */
@Composable
fun MistakeSectionCard(content: @Composable ColumnScope.() -> Unit) {
    // Uses GlassCard's defaults: 22dp corners, 16dp padding, not selected and not clickable.
    GlassCard(content = content)
}

/** The stem text, or the knowledge point, or the subject when both are blank. */
fun mistakeTitle(mistake: Mistake): String =
    mistake.stemText.trim().ifBlank { mistake.knowledge.ifBlank { "${mistake.subject}错题" } }
