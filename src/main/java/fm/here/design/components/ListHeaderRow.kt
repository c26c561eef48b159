/*
 * Draws a single-line, dimmed, semi-bold header label anchored to the bottom-start of a box at
 * least 36.dp tall, with a default 16.dp horizontal inset.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.PreviewSurface

/**
 * Basic header row for a list.
 */
@Composable
fun ListHeaderRow(
    text: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 16.dp),
) {
    // The minimum height plus BottomStart alignment keeps the label on the bottom edge, and any
    // extra height goes above it.
    Box(
        modifier = modifier.heightIn(min = 36.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        // The caller's modifier sizes the box, while contentPadding and the 0.6 alpha apply only
        // to the label.
        Text(
            text = text,
            modifier = Modifier
                .padding(contentPadding)
                .alpha(.6f),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            maxLines = 1,
        )
    }
}

@Preview
@Composable
fun ListHeaderRowPreview() {
    PreviewSurface(modifier = Modifier.fillMaxWidth()) {
        ListHeaderRow(text = "Header")
    }
}
