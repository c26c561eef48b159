/*
 * Starts collecting the local screenshare size as soon as it is constructed, handing each value to
 * a ScreenshareSizeCollector that receives this manager.
 */
package fm.here.core.features.room

import fm.here.core.features.board.BoardElementRepository
import fm.here.webrtc.StreamController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RoomScreenshareElementManager(
    internal val boardElementRepository: BoardElementRepository,
    private val coroutineScope: CoroutineScope,
    internal val roomId: String,
    private val streamController: StreamController,
    internal val userId: String,
) {

    init {
        // Runs until the given scope is cancelled or the flow ends.
        coroutineScope.launch {
            streamController.localScreenshareSize()
                .collect(ScreenshareSizeCollector(this@RoomScreenshareElementManager))
        }
    }
}
