package fm.here.ui.features.room.overlay

/** Expands the chat panel. */
internal class ExpandChatAction(private val overlayState: RoomOverlayState) : () -> Unit {
    /**
     * Forwards directly to the overlay state and holds no state of its own.
     */
    override fun invoke() = overlayState.expandChat()
}
