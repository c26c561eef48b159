/*
 * Draws a mood's text inside a rounded, colored pill, taking its background, text color and font
 * from the mood's theme, with fixed fallbacks when the theme or its colors are absent. Single-line
 * text scrolls as a marquee outside preview tooling.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.PreviewSurface

/**
 * Top-level, so every bubble shares one 16dp shape instead of building one per call.
 */
private val moodBubbleShape = RoundedCornerShape(16.dp)

@Composable
fun MoodBubble(
    mood: Mood,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    maxLines: Int = 1,
    maxWidth: Dp = 230.dp,
    verticalPadding: Dp = 8.dp,
    horizontalPadding: Dp = 12.dp
) {
    // Falls back to the brand blue when the mood has no theme or the theme has no colors.
    val bgColor = mood.theme?.colors?.primaryBackground ?: ColorPalette.hereBlue
    // Background comes before padding, so the color fills the padded area; widthIn comes after, so
    // it caps only the content. With the defaults the pill can reach 230 + 2×12 = 254dp wide.
    Box(
        modifier
            .background(bgColor, moodBubbleShape)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding)
            .widthIn(max = maxWidth),
        contentAlignment = Alignment.Center
    ) {
        Text(
            mood.text,
            // Single-line moods scroll endlessly, except in preview tooling
            Modifier.then(
                if (maxLines == 1 && !LocalInspectionMode.current) {
                    // Unlimited iterations with no delay keep the text looping without pause;
                    // basicMarquee only moves when the text is wider than its space.
                    Modifier.basicMarquee(iterations = Int.MAX_VALUE, repeatDelayMillis = 0)
                } else {
                    // Multi-line or preview text stays static.
                    Modifier
                }
            ),
            color = mood.theme?.colors?.primaryForeground ?: ColorPalette.white,
            fontSize = fontSize,
            fontFamily = FontOptions.getOrDefault(mood.theme?.primaryFont),
            textAlign = TextAlign.Center,
            maxLines = maxLines
        )
    }
}
