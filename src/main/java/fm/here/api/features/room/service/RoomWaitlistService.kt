/*
 * Keeps a per-room waitlist in Firebase Realtime Database at waitlist/<roomId>/<userId>. observe
 * streams a room's entries as a flow in which each entry carries its own Result, so a record that
 * fails to decode is reported per entry. add writes a Waiting entry with the display name and a
 * timestamp, allow sets the state to Allowed, and remove and deny delete the entry. Writes switch
 * to the injected IO dispatcher and hand failures back as a Result.
 */
package fm.here.api.features.room.service

import com.google.firebase.database.FirebaseDatabase
import fm.here.api.data.BoardId
import fm.here.api.data.UpdatableField
import fm.here.api.features.room.data.UpdateWaitlistUser
import fm.here.api.features.room.data.WaitlistState
import fm.here.api.features.room.data.WaitlistUser
import fm.here.api.features.room.data.toRoomMemberException
import fm.here.api.util.results
import fm.here.api.util.updatableClassSerializationStrategy
import fm.here.base.data.UserId
import fm.here.base.util.runFlowCatching
import fm.here.base.util.runSuspendCatching
import gitlive.database.DatabaseReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

class RoomWaitlistService(
    private val database: FirebaseDatabase,
    private val ioDispatcher: CoroutineDispatcher,
) {
    fun observe(roomId: String): Flow<Result<List<Result<WaitlistUser>>>>
            = runFlowCatching {
        // Each database key becomes the user id: it is copied into the decoded WaitlistUser, and a
        // decode error is mapped to a room-member exception for this room and that key; a null key
        // gives an empty UserId.
        buildReference(database, roomId).results(
            WaitlistUser.serializer(),
            ioDispatcher,
            { value, id -> value.copy(UserId(id.orEmpty())) },
            { exception, id -> exception.toRoomMemberException(BoardId(roomId), id?.let(::UserId)) }
        )
    }

    suspend fun add(
        roomId: String,
        userId: String,
        displayName: String
    ): Result<Unit> =
        withContext(ioDispatcher) {
            runSuspendCatching {
                // The entry is written with state Waiting, the given display name and the current
                // time in epoch milliseconds as lastChanged.
                buildReference(database, roomId, userId).setValue(
                    updatableClassSerializationStrategy(),
                    UpdateWaitlistUser(
                        state = UpdatableField.update(WaitlistState.Waiting),
                        name = UpdatableField.update(displayName),
                        lastChanged = Clock.System.now().toEpochMilliseconds()
                    ),
                    true
                )
            }
        }

    suspend fun remove(
        roomId: String,
        userId: String
    ): Result<Unit> =
        withContext(ioDispatcher) {
            runSuspendCatching {
                buildReference(database, roomId, userId).removeValue()
            }
        }

    suspend fun allow(
        roomId: String,
        userId: String
    ): Result<Unit> =
        withContext(ioDispatcher) {
            runSuspendCatching {
                // Unlike add, no name is given here, only the Allowed state and a fresh
                // lastChanged timestamp.
                buildReference(database, roomId, userId).setValue(
                    updatableClassSerializationStrategy(),
                    UpdateWaitlistUser(
                        state = UpdatableField.update(WaitlistState.Allowed),
                        lastChanged = Clock.System.now().toEpochMilliseconds()
                    ),
                    true
                )
            }
        }

    suspend fun deny(
        roomId: String,
        userId: String
    ): Result<Unit> =
        withContext(ioDispatcher) {
            runSuspendCatching {
                // Deny deletes the user's node exactly as remove does, so a denied user leaves no
                // entry in the room's waitlist.
                buildReference(database, roomId, userId).removeValue()
            }
        }

    companion object {
        private const val WAITLIST_PATH = "waitlist"

        /**
         * Room-level path used by observe; the three-argument overload below addresses one user's
         * node beneath it.
         */
        private fun buildReference(database: FirebaseDatabase, roomId: String) =
            DatabaseReference(database.reference)
                .child(WAITLIST_PATH)
                .child(roomId)

        private fun buildReference(database: FirebaseDatabase, roomId: String, userId: String) =
            DatabaseReference(database.reference)
                .child(WAITLIST_PATH)
                .child(roomId)
                .child(userId)
    }
}
