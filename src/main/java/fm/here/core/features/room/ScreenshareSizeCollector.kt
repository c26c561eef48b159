package fm.here.core.features.room

import fm.here.core.data.BoardId
import fm.here.core.data.BpOffset
import fm.here.core.data.BpSize
import fm.here.core.data.bp
import fm.here.webrtc.data.Size
import kotlinx.coroutines.flow.FlowCollector

/**
 * Puts the user's screen share on the board once the shared screen has a size; a null size (no
 * share running) adds nothing.
 */
internal class ScreenshareSizeCollector(
    private val manager: RoomScreenshareElementManager,
) : FlowCollector<Size?> {
    override suspend fun emit(value: Size?) {
        val size = value ?: return
        manager.boardElementRepository.createScreenshareElement(
            origin = BpOffset.Zero,
            size = BpSize(size.width.bp, size.height.bp),
            zIndex = 0,
            boardId = BoardId(manager.roomId),
        )
    }
}
