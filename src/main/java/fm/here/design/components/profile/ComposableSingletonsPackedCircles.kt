/*
 * Previews PackedCircles with a tappable set of numbered, colored circles. numberedCircle draws
 * each item, and packedCirclesPreview holds the id list in state. Each tap grows that list, and
 * the count under the circles shows how many are packed.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fm.here.base.util.nextFloat
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import kotlin.random.Random
import kotlinx.collections.immutable.persistentListOf

internal object `ComposableSingletonsPackedCirclesKt` {
    /**
     * Random(id) always returns the same sequence for the same id, so the hue stays the same
     * across recompositions.
     */
    internal val numberedCircle: @Composable (Int) -> Unit = @Composable { id ->
        // Random hue seeded by the id, so each circle keeps its color.
        val baseColor = Color.hsl(
            hue = Random(id).nextFloat(0f, 360f),
            saturation = 1f,
            lightness = .7f
        )
        // Fills a circular background and clips the content to the same circle, so the label is
        // held in the round shape.
        Box(
            modifier = Modifier
                .background(baseColor, CircleShape)
                .clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text("$id", overflow = TextOverflow.Visible)
        }
    }

    internal val packedCirclesPreview: @Composable () -> Unit = @Composable {
        // A persistent list returns a new list from add, so assigning it back to ids triggers
        // recomposition.
        var ids by remember { mutableStateOf(persistentListOf(0, 1, 2, 3, 4, 5)) }
        PackedCircles(
            items = ids,
            modifier = Modifier
                .size(128.dp)
                .clickable {
                    // New ids equal the current size, so six entries 0 to 5 get 6 appended on a
                    // tap. Once the list reaches 15 entries it is replaced by the single entry 1.
                    ids = ids.add(ids.size)
                    if (ids.size > 14) {
                        ids = persistentListOf(1)
                    }
                },
            itemContent = numberedCircle
        )
        Text("${ids.size}", color = ColorPalette.hereGray)
    }
}
