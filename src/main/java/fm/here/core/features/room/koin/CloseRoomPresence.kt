/*
 * Suspends to close the given presence manager; a null manager does nothing.
 */
package fm.here.core.features.room.koin

import fm.here.core.features.room.RoomPresenceManager

suspend fun closeRoomPresence(roomPresenceManager: RoomPresenceManager?): Unit =
    roomPresenceManager?.close() ?: Unit
