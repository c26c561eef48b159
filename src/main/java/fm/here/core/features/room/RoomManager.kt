/*
 * Tracks which single room the client is in and guards entry to and exit from it. The current room
 * id lives in a state flow that starts as null, and it changes only through compare-and-set calls:
 * enter moves it from null to a room, and exit moves it from that room back to null. Only a
 * successful exit goes on to delete the caller's own camera and screenshare elements from that
 * room. Those deletions run in background coroutines, so exit returns before they finish.
 */
package fm.here.core.features.room

import fm.here.base.koin.getInroomScopeOrNull
import fm.here.core.data.BoardId
import fm.here.core.features.board.BoardElementRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class RoomManager(
    private val getBoardElementRepository: () -> BoardElementRepository,
    private val coroutineScope: CoroutineScope,
    private val roomEntryEnabled: Boolean = true,
) {
    /**
     * Null means no room. It is the one piece of state that enter and exit share.
     */
    private val _roomId = MutableStateFlow<BoardId?>(null)

    fun roomId(): StateFlow<BoardId?> = _roomId

    fun enter(roomId: BoardId) {
        // The checks run in order: feature flag, non-empty id, free slot, then the inroom scope.
        check(roomEntryEnabled) { "Room access is not available in this development preview." }

        require(roomId != BoardId.EMPTY) { "RoomId cannot be empty." }

        // Calling enter while already in any room throws IllegalStateException here.
        check(_roomId.compareAndSet(expect = null, update = roomId)) { "Cannot enter room." }

        // By this point the room id is already published, and the inroom scope must exist.
        checkNotNull(getInroomScopeOrNull()) { "The inroom scope has to be created synchronously." }
    }

    fun exit(
        roomId: BoardId,
        ownCameraElementId: RoomCameraElementId?,
        ownScreenshareRoomElementId: ScreenshareRoomElementId?,
    ) {
        // This fails when the id differs from the current room or no room is set, so a repeated
        // exit is only logged.
        val didExit = _roomId.compareAndSet(
            expect = roomId,
            update = null,
        )

        if (!didExit) {
            log.e("Cannot exit room.")
            return
        }

        ownCameraElementId?.let {
            coroutineScope.launch {
                // Timeouts count as failures; other cancellations propagate.
                try {
                    // The repository is fetched inside the coroutine, at deletion time.
                    getBoardElementRepository().delete(
                        boardId = roomId,
                        elementId = ownCameraElementId,
                    )
                    Result.success(Unit)
                } catch (e: TimeoutCancellationException) {
                    Result.failure(e)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }.onFailure {
                    log.e("Failed to delete own camera.")
                }
            }
        }

        ownScreenshareRoomElementId?.let {
            coroutineScope.launch {
                // Timeouts count as failures; other cancellations propagate.
                try {
                    getBoardElementRepository()
                        .delete(
                            boardId = roomId,
                            elementId = ownScreenshareRoomElementId,
                        )
                    Result.success(Unit)
                } catch (e: TimeoutCancellationException) {
                    Result.failure(e)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }.onFailure {
                    log.e("Failed to delete own screenshare.")
                }
            }
        }

        // The deletions have already been launched when this error is thrown.
        if (getInroomScopeOrNull() != null) {
            error("The inroom scope has to be closed synchronously.")
        }
    }

    private companion object {
        /**
         * Each access creates a new tagged tree.
         */
        private val log: Timber.Tree
            get() = Timber.tag("RoomManager")
    }
}
