/*
 * Reads and writes user profile documents in the Firestore collection "userProfiles", keyed by the
 * user's token. observe and fetch decode a document with UserProfile.serializer(), set its id to
 * the requested UserId and report failures as UserProfileException inside ResultOrError. resolve
 * looks up a UserId by username. update writes a UserProfileUpdate on ioDispatcher under a
 * one-second timeout.
 */
package fm.here.api.features.profile.service

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Source
import fm.here.api.features.profile.data.UserProfile
import fm.here.api.features.profile.data.UserProfileException
import fm.here.api.features.profile.data.UserProfileUpdate
import fm.here.api.features.profile.data.toUserProfileException
import fm.here.api.util.result
import fm.here.api.util.results
import fm.here.api.util.setUpdatable
import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.base.util.runFlowCatching
import fm.here.base.util.runSuspendCatching
import fm.here.base.util.runSuspendCatchingWithTimeout
import gitlive.firestore.CollectionReference
import gitlive.firestore.FieldPath
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class FirebaseProfileService(
    private val firestore: FirebaseFirestore,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Each item from the document's result flow is mapped twice: first the decoded profile gets id
     * = userId, then the Kotlin Result is folded into a ResultOrError, so subscribers see failures
     * as values.
     */
    fun observe(userId: UserId): Flow<ResultOrError<UserProfile, UserProfileException>> =
        runFlowCatching {
            CollectionReference(firestore.collection(COLLECTION_PATH))
                .document(userId.token)
                .results(
                    UserProfile.serializer(),
                    ioDispatcher = ioDispatcher,
                )
                .map { result ->
                    result
                        .map { userProfile ->
                            userProfile.copy(
                                id = userId,
                            )
                        }
                }
        }
            .map { result ->
                result.fold(
                    onSuccess = { value -> ResultOrError.success(value) },
                    onFailure = { exception ->
                        val profileException = if (exception is UserProfileException) {
                            // An exception that is already a UserProfileException is passed
                            // through unchanged, so its type and details are kept.
                            exception
                        } else {
                            // Any other failure is converted here with the requested userId
                            // attached.
                            exception.toUserProfileException(userId = userId)
                        }
                        ResultOrError.failure(profileException)
                    }
                )
            }

    /**
     * Source.SERVER makes Firestore read from the server instead of the local cache. A failed read
     * becomes an inner ResultOrError failure. Anything thrown inside the block is left to
     * runSuspendCatching for the outer Result.
     */
    suspend fun fetch(userId: UserId): Result<ResultOrError<UserProfile, UserProfileException>> =
        runSuspendCatching {
            CollectionReference(firestore.collection(COLLECTION_PATH))
                .document(userId.token)
                .result(UserProfile.serializer(), source = Source.SERVER)
                .map { userProfile ->
                    userProfile.copy(
                        id = userId,
                    )
                }
                .fold(
                    onSuccess = { value -> ResultOrError.success(value) },
                    onFailure = { exception ->
                        val profileException = if (exception is UserProfileException) {
                            exception
                        } else {
                            exception.toUserProfileException(userId = userId)
                        }
                        ResultOrError.failure(profileException)
                    }
                )
        }

    suspend fun resolve(username: String): Result<UserId> =
        runSuspendCatching {
            // limit(1) returns at most one document, so singleOrNull is null only when no profile
            // has this username. If several profiles share it, one of them is used. The return
            // exits resolve directly with a NOT_FOUND failure.
            val document = CollectionReference(firestore.collection(COLLECTION_PATH))
                .where { "username" equalTo username }
                .limit(1)
                .get()
                .documents.singleOrNull()
                ?: return Result.failure(
                    FirebaseFirestoreException(
                        "No profile found with username.",
                        FirebaseFirestoreException.Code.NOT_FOUND,
                    )
                )
            // The document id is the user's token, the same key that observe, fetch and update
            // use.
            UserId(document.id)
        }

    suspend fun update(
        userId: UserId,
        update: UserProfileUpdate,
    ): Result<Unit> = withContext(ioDispatcher) {
        // If the write is still pending after 1_000 ms, the call returns Result.success(Unit)
        // instead of a failure, so callers wait about one second at most.
        runSuspendCatchingWithTimeout(
            onTimeout = Result.success(Unit),
            timeMillis = 1_000L,
        ) {
            CollectionReference(firestore.collection(COLLECTION_PATH))
                .document(userId.token)
                .setUpdatable(update)
        }
    }

    companion object {
        /**
         * Every method in this class reads or writes this collection.
         */
        private const val COLLECTION_PATH = "userProfiles"

        private val documentId: FieldPath =
            FieldPath("gitlive's API is wrong and we need a valid instance").documentId
    }
}
