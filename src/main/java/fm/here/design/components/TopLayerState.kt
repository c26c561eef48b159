/*
 * Draws every registered TopLayerItem's content centred on that item's bounds, all inside one
 * composable layer. Callers register items with add and unregister them with remove, by id. The
 * item map, each item's bounds and this layer's rootBounds are all Compose state, so a change to
 * any of them recomposes the layer or recomputes an item's centre.
 */
package fm.here.design.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.round

import fm.here.design.util.biasedOffset

internal class TopLayerState {
    var rootBounds: Rect? by mutableStateOf(null)

    private val items = mutableStateMapOf<String, TopLayerItem>()

    val content: @Composable () -> Unit = {
        items.forEach { (id, item) ->
            key(id) {
                // Remembered per item instance; derivedStateOf reads both item.rootBounds and this
                // layer's rootBounds, so the centre follows changes to either.
                val center by remember(item) {
                    derivedStateOf {
                        item.rootBounds?.let {
                            // A local copy is needed because a delegated property cannot be
                            // smart-cast after the null check.
                            val rootBounds = rootBounds
                            (if (rootBounds != null) {
                                // Item bounds are made relative to the layer's own root origin, e.g. item
                                // (110,220)-(150,260) with root left 100, top 200 gives centre
                                // (30,40).
                                it.translate(-rootBounds.left, -rootBounds.top)
                            } else {
                                // Without layer bounds, the item's bounds are used unchanged.
                                it
                            }).center.round()
                                .takeUnless { it == IntOffset.Zero }
                        }
                    }
                }

                // Null when the item has no bounds or its centre rounds to (0,0), e.g. relative
                // bounds (-10,-10)-(10,10); such items are not drawn.
                if (center != null) {
                    Box(
                        Modifier
                            .offset { center ?: IntOffset.Zero }
                            .biasedOffset(-0.5f, -0.5f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        item.content()
                    }
                }
            }
        }
    }

    fun add(item: TopLayerItem) {
        // Keyed by id, so adding an item whose id is already present replaces the earlier one.
        items[item.id] = item
    }

    fun remove(item: TopLayerItem) {
        items.remove(item.id)
    }
}
