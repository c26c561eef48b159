/*
 * Exposes RoomOverlayState.expandRoomTools as a plain no-argument function object.
 */
package fm.here.ui.features.room.overlay

/** Expands the room tools. */
internal class ExpandRoomToolsAction(private val overlayState: RoomOverlayState) : () -> Unit {
    override fun invoke() = overlayState.expandRoomTools()
}
