/*
 * Declares the operations a client uses on rooms: listing, creating and renaming them, resolving a
 * link reference, reading a snapshot, entering, editing board elements such as notes, photos and
 * GIFs, messaging, reacting and reading activity. Every suspend member returns kotlin.Result, so
 * callers get success or failure from the returned value. Only updates is a plain function; it
 * returns a Flow of LocalRoomUpdate values for one room.
 */
package fm.here.api.features.room.service

import kotlin.Result
import kotlinx.coroutines.flow.Flow

interface LocalRoomsService {
  suspend fun list(): Result<List<LocalRoomSummary>>
  suspend fun create(title: String): Result<LocalRoomSummary>
  suspend fun rename(roomId: String, title: String): Result<String>
  suspend fun resolveLink(reference: String): Result<LocalRoomLink>
  suspend fun snapshot(roomId: String): Result<LocalRoomSnapshot>
  suspend fun enter(roomId: String): Result<Unit>
  suspend fun createNote(roomId: String, text: String): Result<String>
  suspend fun saveNote(roomId: String, noteId: String, text: String, revision: String): Result<Unit>
  suspend fun addPhoto(roomId: String, photo: LocalBoardPhoto): Result<String>
  /**
   * Position, size and rotation all travel together in one call.
   */
  suspend fun moveElement(roomId: String, elementId: String, x: Double, y: Double, width: Double, height: Double, rotation: Double): Result<Unit>
  suspend fun mirrorElement(roomId: String, elementId: String, mirrored: Boolean): Result<Unit>
  suspend fun orderElement(roomId: String, elementId: String, front: Boolean): Result<Unit>
  suspend fun deleteElement(roomId: String, elementId: String): Result<Unit>
  /**
   * When a caller omits offset, it defaults to 0.
   */
  suspend fun gifs(query: String, sticker: Boolean, offset: Int = 0): Result<List<LocalGif>>
  suspend fun addGif(roomId: String, gif: LocalGif, sticker: Boolean): Result<String>
  suspend fun sendMessage(roomId: String, text: String): Result<Unit>
  /**
   * Both reaction arguments default to null, and the Boolean outcome comes back inside Result.
   */
  suspend fun toggleReaction(roomId: String, messageId: String, emoji: String? = null, customReaction: String? = null): Result<Boolean>
  suspend fun activity(roomIds: List<String>): Result<List<LocalRoomActivity>>
  /**
   * Not suspending, so it can be called outside a coroutine; the returned Flow is collected to
   * receive the room's updates.
   */
  fun updates(roomId: String): Flow<LocalRoomUpdate>
}

/**
 * Upper bound on the number of recent rooms with activity.
 */
const val MAX_ACTIVITY_ROOMS = 30
