/*
 * Models a message's link preview and draws it: a data class holds an optional title, description,
 * image and favicon, and a composable lays them out in a row. The composable takes these as
 * separate parameters, so callers unpack the data class themselves.
 */
package fm.here.design.components.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.LocalContentColor
import fm.here.design.theme.PreviewSurface

/**
 * What a message's link leads to, as shown under the message.
 */
data class LinkSummary(
    val title: String?,
    val description: String?,
    val imageUrl: MediaSource?,
    val favicon: MediaSource?,
)

/** Compact link preview body: optional image (or favicon) beside a title and description. */
@Composable
fun LinkSummary(
    title: String?,
    description: String?,
    modifier: Modifier = Modifier,
    imageUrl: MediaSource? = null,
    favicon: MediaSource? = null,
    textColor: Color = LocalContentColor.current,
) {
    /**
     * Only one picture is shown, and imageUrl wins over favicon. With neither, the column starts
     * at the row's edge with no 12dp gap.
     */
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        (imageUrl ?: favicon)?.let { src ->
            Image(src, null, Modifier.size(32.dp))
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Null, empty or whitespace-only text is skipped, so with both blank the column is
            // empty and the row may hold only the image.
            if (!title.isNullOrBlank()) {
                Text(title, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.W600, maxLines = 3)
            }
            if (!description.isNullOrBlank()) {
                Text(description, color = textColor, fontSize = 12.sp, maxLines = 6)
            }
        }
    }
}

/**
 * The preview passes only a title and a description, so no picture is drawn.
 */
@Preview
@Composable fun LinkSummaryPreview() = PreviewSurface(padding = 8.dp) { LinkSummary("link.example", "A green dynamic-island pill — a feature walkthrough.") }
