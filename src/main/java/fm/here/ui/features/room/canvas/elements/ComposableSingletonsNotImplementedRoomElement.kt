/*
 * Keeps one shared preview lambda that renders the EMPTY unknown board element through
 * RoomElementPreview. Only its size is changed, to 100 by 100 bp, and its rotation, to 45 degrees.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.base.data.degrees
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.room.canvas.layout.RoomElementPreview

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletonsNotImplementedRoomElementKt` {
    internal val rotatedUnknownElementPreview: @Composable () -> Unit =
        composableLambdaInstance(331627566, false, @Composable {
            RoomElementPreview(BoardElement.Unknown.EMPTY.copy(size = BpSize(100.bp, 100.bp), rotation = 45.degrees))
        }) as @Composable () -> Unit
}
