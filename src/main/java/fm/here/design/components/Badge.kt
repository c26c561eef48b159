/*
 * Draws a pill-shaped count label, with a variant that scales in and out. Badge turns the count
 * into text, capping it at a maximum, and grows its padding with the font size. AnimatedBadge
 * passes count as the state of AnimatedVisibility and draws a Badge from the value its content
 * lambda receives.
 */
package fm.here.design.components

import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.theme.Shapes
import fm.here.design.util.AnimatedVisibility

/**
 * Counts above this show as "99+".
 */
private const val DefaultMaximumCount = 99
private val DefaultFontSize = 14.sp

/**
 * The line height is centred and trimmed on both sides, so only the explicit padding sets the
 * space above and below the glyphs.
 */
private val BadgeTextStyle = TextStyle(
    fontWeight = FontWeight.ExtraBold,
    lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both)
)

@Composable
fun AnimatedBadge(
    count: Int,
    modifier: Modifier = Modifier,
    maximum: Int = DefaultMaximumCount,
    fontSize: TextUnit = DefaultFontSize,
    visible: Boolean = count > 0
) {
    AnimatedVisibility(
        visible = visible,
        state = count,
        modifier = modifier,
        enter = scaleIn(spring(dampingRatio = 0.5f, stiffness = 400f)),
        exit = scaleOut(),
        label = "AnimatedBadge"
    ) {
        Badge(it, maximum = maximum, fontSize = fontSize)
    }
}

@Composable
fun Badge(
    count: Int,
    modifier: Modifier = Modifier,
    maximum: Int = DefaultMaximumCount,
    fontSize: TextUnit = DefaultFontSize,
    color: Color = ColorPalette.hereRed,
    contentColor: Color = ColorPalette.white
) {
    // A negative count throws IllegalArgumentException during composition.
    require(count >= 0) { "Negative counts not allowed" }

    // Padding grows with the font size relative to the default size.
    val scale = fontSize.value / DefaultFontSize.value
    Text(
        text = if (count <= maximum) "$count" else "$maximum+",
        modifier = modifier
            .background(color, Shapes.pill)
            .padding(horizontal = 10.dp * scale, vertical = 4.dp * scale),
        color = contentColor,
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = BadgeTextStyle.copy(
            fontSize = fontSize,
        )
    )
}

@Preview
@Composable
fun BadgePreview() {
    PreviewSurface(
        color = ColorPalette.white,
        contentColor = ColorPalette.darkPurple
    ) {
        // These counts cover one and two digits and both sides of the default cap.
        Badge(count = 1)
        Badge(count = 3)
        Badge(count = 11)
        Badge(count = 99)
        Badge(count = 100)
    }
}
