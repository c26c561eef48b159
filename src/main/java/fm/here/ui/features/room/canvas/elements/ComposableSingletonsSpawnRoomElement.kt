/*
 * Keeps one shared preview lambda that renders the EMPTY spawn board element through
 * RoomElementPreview, with only its size changed, to 100 by 100 bp. Every read of the field
 * returns the same lambda instance.
 */
package fm.here.ui.features.room.canvas.elements

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.core.features.board.data.BoardElement
import fm.here.ui.features.room.canvas.layout.RoomElementPreview

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletonsSpawnRoomElementKt` {
    internal val spawnElementPreview: @Composable () -> Unit =
        composableLambdaInstance(822480040, false, @Composable {
            RoomElementPreview(BoardElement.Spawn.EMPTY.copy(size = BpSize(100.bp, 100.bp)))
        }) as @Composable () -> Unit
}
