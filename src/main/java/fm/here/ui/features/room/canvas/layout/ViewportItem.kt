/*
 * Holds one viewport entry as deferred getters plus its composable, so bounds, rotation and flags
 * are read at call time.
 */
package fm.here.ui.features.room.canvas.layout

import androidx.compose.runtime.Composable
import fm.here.base.data.Angle
import fm.here.core.data.BpRect

internal data class ViewportItem(
    val key: () -> Any,
    val bounds: () -> BpRect, val rotation: () -> Angle, val pin: () -> Boolean, val alwaysCompose: () -> Boolean,
    val content: @Composable () -> Unit,
)
