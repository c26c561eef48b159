/*
 * Implements the viewport scope by wrapping each element passed to items in a ViewportItem and
 * appending it to allItems; its lambdas capture the element, so values are computed only when
 * called.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.runtime.Composable
import fm.here.base.data.Angle
import fm.here.core.data.BpRect

internal class RoomViewportScopeImpl : RoomViewportScope {
    val allItems = mutableListOf<ViewportItem>()

    override fun <T> items(
        items: List<T>,
        key: (T) -> Any,
        bounds: (T) -> BpRect, rotation: (T) -> Angle, pin: (T) -> Boolean, alwaysCompose: (T) -> Boolean,
        content: @Composable (T) -> Unit,
    ) = items.forEach {
        allItems += ViewportItem(
            key = { key(it) },
            bounds = { bounds(it) }, rotation = { rotation(it) }, pin = { pin(it) }, alwaysCompose = { alwaysCompose(it) },
            content = { content(it) },
        )
    }
}
