/*
 * Lays out one composable per list item as packed circles, with placement left to a
 * CirclePackingMeasurePolicy built from the item count and a seed. Each item sits in a Box keyed
 * by the item itself, so its content keeps its identity when the list is reordered. The policy is
 * remembered across recompositions.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.dp
import fm.here.design.theme.PreviewSurface
import kotlinx.collections.immutable.ImmutableList
import fm.here.design.util.NightModePreview

@Composable
public fun <T> PackedCircles(
    items: ImmutableList<T>,
    modifier: Modifier = Modifier,
    randomSeed: Int = items.hashCode(),
    itemContent: @Composable (T) -> Unit,
) {
    // A new policy is built only when the item count or the seed changes. Because the seed
    // defaults to the list's hashCode, an equal list gives the same seed and so the same
    // arrangement.
    val measurePolicy = remember(items.size, randomSeed) {
        CirclePackingMeasurePolicy(count = items.size, randomSeed = randomSeed)
    }

    Layout(
        content = {
            items.forEach { itemId ->
                key(itemId) {
                    Box(
                        modifier = Modifier,
                        contentAlignment = Alignment.TopStart, //anchor for 'Layout' to position the items
                        propagateMinConstraints = true, //propagates min constraints from parent
                    ) {
                        itemContent(itemId)
                    }
                }
            }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

@NightModePreview
@Composable
public fun PackedCirclesPreview() {
    PreviewSurface(padding = 32.dp) {
        `ComposableSingletonsPackedCirclesKt`.packedCirclesPreview()
    }
}
