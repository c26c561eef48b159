/*
 * Declares how a room viewport takes its items: each item gives a key, bounds in Bp, a rotation
 * and pin and always-compose flags, plus its composable content.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.runtime.Composable

import fm.here.base.data.Angle
import fm.here.core.data.BpRect

interface RoomViewportScope {
    /**
     * Rotation defaults to Angle.Zero, and pin and alwaysCompose default to false. Key, bounds and
     * content must always be given.
     */
    fun <T> items(
        items: List<T>,
        key: (T) -> Any,
        bounds: (T) -> BpRect,
        rotation: (T) -> Angle = { Angle.Zero },
        pin: (T) -> Boolean = { false },
        alwaysCompose: (T) -> Boolean = { false },
        content: @Composable (T) -> Unit
    )

    // Items without own bounds: placed at zero, unrotated and pinned
    fun <T> items(
        items: List<T>,
        key: (T) -> Any,
        content: @Composable (T) -> Unit
    ) {
        items(items, key, { BpRect.Zero }, { Angle.Zero }, { true }, { false }, content)
    }
}
