/*
 * Wraps RoomOverlayState.closeAllTools as a no-argument callback for UI handlers.
 */
package fm.here.ui.features.room.overlay

/** Closes all tools. */
internal class CloseAllToolsAction(private val overlayState: RoomOverlayState) : () -> Unit {
    override fun invoke() = overlayState.closeAllTools()
}
