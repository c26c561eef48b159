/*
 * Shows a CardStack preview with one card per entry in ColorPalette.drawingColors, each a colored
 * box numbered by its index. The state from rememberCardStackState is handed to CardStack, and
 * each card is added through item, keyed by its color.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fm.here.base.util.nextFloat
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import kotlin.random.Random

internal object `ComposableSingletonsCardStackKt` {
    /**
     * The stack gets 32dp of content padding on every side, so cards sit inset from the edges.
     */
    internal val cardStackPreview: @Composable () -> Unit = @Composable {
        val cardStackState = rememberCardStackState()
        CardStack(
            state = cardStackState,
            modifier = Modifier,
            contentPadding = PaddingValues(32.dp),
        ) {
            ColorPalette.drawingColors.forEachIndexed { i, color ->
                item(color) {
                    // Aspect ratio seeded by the card's color and position, so it stays stable.
                    val ratio = remember {
                        // Hash plus index gives a fixed seed, so the same card draws the same
                        // ratio on every recomposition.
                        Random(color.hashCode() + i).nextFloat(.5f, 2f)
                    }
                    // aspectRatio is width over height, so with the 300dp cap a ratio of 2 gives a
                    // 300dp by 150dp card.
                    Box(
                        modifier = Modifier
                            .background(ColorPalette.drawingColors[i])
                            .widthIn(max = 300.dp)
                            .aspectRatio(ratio)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("$i", fontSize = 32.sp, fontWeight = FontWeight.W700)
                    }
                }
            }
        }
    }
}
