/*
 * Reads and writes one SessionLog per user and activity, stored as a Firestore document at
 * globalActivity/{activityId}/webrtcLogs/{userId}. observe turns that document into a Flow of
 * ResultOrError values, while setSessionLog replaces it in one suspending call. Both build the
 * same document path from the companion constants and convert failures the same way: a
 * SessionLogException passes through unchanged, and any other error is wrapped together with the
 * activity and user ids.
 */
package fm.here.api.features.room.service

import com.google.firebase.firestore.FirebaseFirestore
import fm.here.api.data.ActivityId
import fm.here.api.features.room.data.SessionLog
import fm.here.api.features.room.data.SessionLogException
import fm.here.api.features.room.data.toSessionLogException
import fm.here.api.util.results
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.base.util.runFlowCatching
import fm.here.base.util.runSuspendCatching
import gitlive.firestore.CollectionReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SessionLogService(
    private val firestore: FirebaseFirestore,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Each Result produced by the document reads is mapped to a ResultOrError, using the same
     * error conversion as setSessionLog.
     */
    fun observe(activityId: String, userId: String): Flow<ResultOrError<SessionLog, SessionLogException>> =
        runFlowCatching {
            CollectionReference(firestore.collection(COLLECTION_PATH)).document(activityId).collection(WEBRTCLOGS_PATH)
                .document(userId).results(SessionLog.serializer(), ioDispatcher)
        }.map { result ->
            // Errors that are not already SessionLogExceptions are wrapped with the document's ids
            val error = result.exceptionOrNull()
            if (error == null) {
                ResultOrError.success(result.getOrThrow())
            } else {
                ResultOrError.failure(
                    when (error) {
                        is SessionLogException -> error
                        else -> error.toSessionLogException(ActivityId(activityId), UserId(userId))
                    }
                )
            }
        }

    suspend fun setSessionLog(
        activityId: String,
        userId: String,
        sessionLog: SessionLog
    ): ResultOrError<Unit, SessionLogException> {
        val result = runSuspendCatching {
            CollectionReference(firestore.collection(COLLECTION_PATH)).document(activityId).collection(WEBRTCLOGS_PATH)
                .document(userId)
                .set(sessionLog, encodeDefaults = true, merge = false)
        }
        val error = result.exceptionOrNull()
        return if (error == null) {
            ResultOrError.success(result.getOrThrow())
        } else {
            ResultOrError.failure(
                when (error) {
                    is SessionLogException -> error
                    else -> error.toSessionLogException(ActivityId(activityId), UserId(userId))
                }
            )
        }
    }

    companion object {
        /**
         * Both methods use these segments, so renaming either one changes where logs are read and
         * written.
         */
        private const val COLLECTION_PATH = "globalActivity"
        private const val WEBRTCLOGS_PATH = "webrtcLogs"
    }
}
