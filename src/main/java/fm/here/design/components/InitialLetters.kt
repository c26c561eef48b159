/*
 * Draws up to two uppercase initials, one from each input string, centred in a box, with the text
 * sized to half the box's maximum height. Each initial comes from firstVisibleCharOrNull. The
 * first initial is required: without it nothing is drawn.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.base.util.firstVisibleCharOrNull
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface

@Composable
fun InitialLetters(
    text: String,
    text2: String?,
    modifier: Modifier = Modifier,
    color: Color = ColorPalette.white,
) {
    // Keyed on text, so the initial is recomputed only when the string changes, not on every
    // recomposition.
    val firstInitial = remember(text) {
        firstVisibleCharOrNull(text)?.uppercase()
    }
    // A null text2, or one that yields no character, gives null, and orEmpty below turns that into
    // an empty suffix.
    val lastInitial = remember(text2) {
        text2?.let { firstVisibleCharOrNull(it)?.uppercase() }
    }

    // When text yields no initial, nothing is emitted at all, even if text2 has one.
    firstInitial?.let {
        BoxWithConstraints(
            modifier = modifier,
        ) {
            // Set the font size to 50% of the composable's height
            val fontSize = LocalDensity.current.run { maxHeight.toSp() } * 0.5f
            // maxLines 1 with visible overflow lets two wide letters spill past the box instead of
            // wrapping or being clipped.
            Text(
                text = firstInitial + lastInitial.orEmpty(),
                modifier = Modifier.align(Alignment.Center),
                color = color,
                fontSize = fontSize,
                maxLines = 1,
                overflow = TextOverflow.Visible,
            )
        }
    }
}

@Preview
@Composable
fun InitialLettersPreview() {
    PreviewSurface(padding = 0.dp) {
        // At the default font scale, the 48.dp size gives a 24.sp font.
        InitialLetters(
            text = "Alex",
            text2 = "Example",
            modifier = Modifier.size(48.dp),
        )
    }
}
