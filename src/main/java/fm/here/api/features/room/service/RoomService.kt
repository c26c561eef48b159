/*
 * Routes room operations to their backends without keeping any state of its own. Retrofit calls
 * for creating rooms, join checks, video servers, viewports, cameras, notifications and chat
 * sounds run inside runRetrofitCatching and come back as a Result. Resolving, observing, fetching
 * and updating rooms go to the Firebase room service, and all but resolve return ResultOrError
 * with RoomException. Background images go to Firebase Storage.
 */
package fm.here.api.features.room.service

import android.net.Uri
import com.google.firebase.storage.StorageReference
import fm.here.api.data.BoardId
import fm.here.api.data.ImageSize
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.UploadImageResult
import fm.here.api.features.room.data.CanJoinResponse
import fm.here.api.features.room.data.CreateRoomRequest
import fm.here.api.features.room.data.CreateRoomResponse
import fm.here.api.features.room.data.FindViewportResponse
import fm.here.api.features.room.data.GetVideoServerResponse
import fm.here.api.features.room.data.Room
import fm.here.api.features.room.data.RoomChatSoundRequest
import fm.here.api.features.room.data.RoomException
import fm.here.api.features.room.data.RoomUpdate
import fm.here.api.features.room.data.SetNotificationRequest
import fm.here.api.features.room.data.SpawnCameraRequest
import fm.here.api.features.room.data.SpawnCameraResponse
import fm.here.api.util.runRetrofitCatching
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import kotlinx.coroutines.flow.Flow
import unnamed.RoomChatSoundsResponse

/**
 * All five collaborators are injected, and each method forwards to exactly one of them.
 */
class RoomService(
    private val firebaseRoomService: FirebaseRoomService,
    private val firebaseStorageService: FirebaseStorageService,
    private val retrofitRoomFunctionsService: RetrofitRoomFunctionsService,
    private val retrofitRoomService: RetrofitRoomService,
    private val retrofitRoomSoundsService: RetrofitRoomSoundsService
) {
    suspend fun createRoom(createRoomRequest: CreateRoomRequest): Result<CreateRoomResponse> {
        // The request object is passed through unchanged, and the Result from runRetrofitCatching
        // is returned as is.
        return runRetrofitCatching {
            retrofitRoomService.createRoom(createRoomRequest)
        }
    }
    suspend fun resolve(roomIdOrAlias: String): Result<BoardId> {
        // The raw id-or-alias string goes through unwrapped, and the BoardId comes back from
        // Firebase.
        return firebaseRoomService.resolve(roomIdOrAlias)
    }

    suspend fun canJoin(roomId: String): Result<CanJoinResponse> {
        return runRetrofitCatching { retrofitRoomService.canJoin(roomId) }
    }
    suspend fun getVideoServer(roomId: String): Result<GetVideoServerResponse> {
        return runRetrofitCatching {
            retrofitRoomService.getVideoServer(roomId)
        }
    }
    suspend fun findViewport(roomId: String, userId: String): Result<FindViewportResponse> {
        return runRetrofitCatching {
            retrofitRoomService.findViewport(roomId, userId)
        }
    }

    suspend fun spawnCamera(spawnCameraRequest: SpawnCameraRequest): Result<SpawnCameraResponse> {
        return runRetrofitCatching {
            retrofitRoomService.spawnCamera(spawnCameraRequest)
        }
    }

    /**
     * These three methods wrap the plain string in BoardId before calling Firebase, so callers
     * never build a BoardId themselves.
     */
    fun observe(roomId: String): Flow<ResultOrError<Room, RoomException>> = firebaseRoomService.observe(BoardId(roomId))
    suspend fun fetch(roomId: String): ResultOrError<Room, RoomException> = firebaseRoomService.fetch(BoardId(roomId))
    suspend fun update(roomId: String, update: RoomUpdate): ResultOrError<Unit, RoomException> =
        firebaseRoomService.update(BoardId(roomId), update)

    suspend fun setNotifications(
        roomId: String,
        userId: String,
        mute: Boolean
    ): Result<Unit> {

        return runRetrofitCatching {
            // Muting unsubscribes the user from the room's notifications
            val fn = if (mute) "unsubscribe" else "subscribe"
            // Subscribing and unsubscribing send the same request body, and only the function name
            // chosen above differs.
            val request = SetNotificationRequest(BoardId(roomId), UserId(userId))

            retrofitRoomFunctionsService.setNotifications(fn, request)
        }
    }

    suspend fun uploadBackground(roomId: String, uri: Uri): Result<UploadImageResult> {
        // The lambda builds the storage path on a StorageReference. For roomId "abc" the image
        // goes under boards/abc/backgroundImages and is uploaded at ImageSize.Large.
        return firebaseStorageService.uploadImage(
            uri,
            size = ImageSize.Large
        ) { child("boards").child(roomId).child("backgroundImages") }
    }

    suspend fun getDefaultChatSounds(): Result<RoomChatSoundsResponse> {
        // This takes no room id, so the sounds returned are not scoped to a room.
        return runRetrofitCatching { retrofitRoomSoundsService.getDefaultChatSounds() }
    }

    suspend fun deleteCustomChatSound(roomId: String, chatSoundId: Int): Result<Unit> {
        // The numeric chatSoundId is passed together with roomId, and the Result carries no body
        // on success.
        return runRetrofitCatching { retrofitRoomSoundsService.deleteCustomChatSound(roomId, chatSoundId) }
    }

    suspend fun addCustomChatSound(roomId: String, chatSoundRequest: RoomChatSoundRequest): Result<Unit> {
        // This forwards to addCustomSound on the sounds service, which is named differently from
        // this method.
        return runRetrofitCatching { retrofitRoomSoundsService.addCustomSound(roomId, chatSoundRequest) }
    }
}
