/*
 * Reads, watches and invites members of a room, whose member documents sit in a "members"
 * subcollection under the room's document in the "boards" collection, keyed by the room id token.
 * Reads and live observation go through Firestore wrapped in CollectionReference, with
 * ioDispatcher supplied for the work. Invitations go through the Retrofit service instead. Each
 * single-result path folds a Kotlin Result into ResultOrError. A RoomMemberException passes
 * through unchanged, and any other throwable is converted by toRoomMemberException with the room
 * and user ids attached.
 */
package fm.here.api.features.room.service

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source

import fm.here.api.data.BoardId as RoomId
import fm.here.api.features.room.data.InviteToRoomRequest
import fm.here.api.features.room.data.RoomMember
import fm.here.api.features.room.data.RoomMemberException
import fm.here.api.features.room.data.toRoomMemberException
import fm.here.api.util.result
import fm.here.api.util.results
import fm.here.api.util.runRetrofitCatching
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.base.util.runFlowCatching
import fm.here.base.util.runSuspendCatching

import gitlive.firestore.CollectionReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class RoomMemberService(
  private val firestore: FirebaseFirestore,
  private val ioDispatcher: CoroutineDispatcher,
  private val retrofitRoomService: RetrofitRoomService,
) {

  /**
   * Reads the member document once with Source.SERVER, so the read is not answered from the local
   * cache. After decoding, the id is overwritten with the requested userId, so the returned member
   * always carries the id it was fetched by.
   */
  suspend fun fetch(
    roomId: RoomId,
    userId: UserId,
  ): ResultOrError<RoomMember, RoomMemberException> = withContext(context = ioDispatcher) {
    // getOrThrow rethrows a failed read or decode inside runSuspendCatching, so every failure
    // reaches the onFailure branch of the fold below.
    runSuspendCatching {
      CollectionReference(firestore.collection(COLLECTION_PATH))
        .document(roomId.token)
        .collection(MEMBERS_PATH)
        .document(userId.token)
        .result(
          RoomMember.serializer(),
          source = Source.SERVER,
        )
        .map { member ->
          member.copy(
            id = userId,
          )
        }
        .getOrThrow()
    }.fold(
      onSuccess = { member ->
        ResultOrError.success(member)
      },
      onFailure = { error ->
        ResultOrError.failure(
          if (error is RoomMemberException) {
            // Errors that are already RoomMemberException are kept as they are, so
            // toRoomMemberException only wraps other throwables.
            error
          } else {
            error.toRoomMemberException(
              roomId = roomId,
              userId = userId,
            )
          },
        )
      },
    )
  }

  /**
   * Emits a new ResultOrError for each Result the document listener produces. A failed emission is
   * mapped exactly as in fetch, and the member id is forced to userId on every success.
   */
  fun observe(
    roomId: RoomId,
    userId: UserId,
  ): Flow<ResultOrError<RoomMember, RoomMemberException>> = runFlowCatching {
    CollectionReference(firestore.collection(COLLECTION_PATH))
      .document(roomId.token)
      .collection(MEMBERS_PATH)
      .document(userId.token)
      .results(
        RoomMember.serializer(),
        ioDispatcher = ioDispatcher,
      )
      .map { result ->
        result
          .map { member ->
            member.copy(
              id = userId,
            )
          }
      }
  }.map { result ->
    result
      .fold(
        onSuccess = { member ->
          ResultOrError.success(member)
        },
        onFailure = { error ->
          ResultOrError.failure(
            if (error is RoomMemberException) {
              error
            } else {
              error.toRoomMemberException(
                roomId = roomId,
                userId = userId,
              )
            },
          )
        },
      )
  }

  /**
   * The outer Result covers the whole query and each inner Result covers one member document, so a
   * single undecodable member fails only its own entry. The user id comes from the document id,
   * and it becomes null in the exception when no document id is given.
   */
  fun observe(
    roomId: RoomId,
  ): Flow<Result<List<Result<RoomMember>>>> = runFlowCatching {
    CollectionReference(firestore.collection(COLLECTION_PATH))
      .document(roomId.token)
      .collection(MEMBERS_PATH)
      .results(
        RoomMember.serializer(),
        ioDispatcher = ioDispatcher,
        // Member documents are keyed by the user's id.
        transformSuccess = { member, documentId ->
          member.copy(
            id = UserId(
              documentId,
            ),
          )
        },
        transformFailure = { error, documentId ->
          error.toRoomMemberException(
            roomId = roomId,
            userId = documentId?.let(::UserId),
          )
        },
      )
  }

  /**
   * Invitation failures carry a null userId because only the room id is known to this call.
   */
  suspend fun invite(
    roomId: RoomId,
    request: InviteToRoomRequest,
  ): ResultOrError<Unit, RoomMemberException> = runRetrofitCatching {
    retrofitRoomService.invite(
      roomId = roomId.token,
      request = request,
    )
  }.fold(
    onSuccess = { response ->
      ResultOrError.success(response)
    },
    onFailure = { error ->
      ResultOrError.failure(
        if (error is RoomMemberException) {
          error
        } else {
          error.toRoomMemberException(
            roomId = roomId,
            userId = null,
          )
        },
      )
    },
  )

  companion object {
    // RoomId is an alias of BoardId, so room documents are stored in the boards collection.
    private const val COLLECTION_PATH = "boards"
    private const val MEMBERS_PATH = "members"
  }
}
