/*
 * Holds a composable preview lambda that renders RoomDecorContent with the empty state: no
 * categories, and a send that drops every event.
 */
package fm.here.ui.features.room.decor

import androidx.compose.runtime.Composable

/** Composable Lambdas for RoomDecorUi */
@Suppress("ktlint:standard:filename")
object ComposableSingletonsRoomDecorUiKt {
    internal val emptyPreview: @Composable () -> Unit =
        {
            RoomDecorContent(RoomDecor.State.EMPTY)
        }
}
