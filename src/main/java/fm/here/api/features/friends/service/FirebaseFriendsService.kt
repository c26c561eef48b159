/*
 * Builds live Firestore queries over the friend request collection, filtered by whether a user is
 * the requester or the receiver. Each method wraps a query chain in runFlowCatching and reads
 * documents as FriendRequest through results on ioDispatcher, so each emission is a list of
 * per-document results. The two pending methods also filter on status, while the change method
 * merges two queries with no status filter.
 */
package fm.here.api.features.friends.service

import com.google.firebase.firestore.FirebaseFirestore
import fm.here.api.features.friends.data.FriendRequest
import fm.here.api.util.results
import fm.here.base.util.runFlowCatching
import gitlive.firestore.CollectionReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.merge

class FirebaseFriendsService(
    private val firestore: FirebaseFirestore,
    private val ioDispatcher: CoroutineDispatcher,
) {

    fun pendingRequests(
        receiver: String,
    ): Flow<Result<List<Result<FriendRequest>>>> =
        runFlowCatching {
            // Chained where calls must both match, so only requests addressed to receiver that are
            // still marked pending come back; the lambda passed to results keeps the decoded data
            // and ignores its second argument.
            CollectionReference(firestore.collection(collectionPath))
                .where { FIELD_RECEIVER equalTo receiver }
                .where { FIELD_STATUS equalTo "pending" }
                .results<FriendRequest>(ioDispatcher) { data, _ -> data }
        }

    fun sentRequests(
        requester: String
    ): Flow<Result<List<Result<FriendRequest>>>> =
        runFlowCatching {
            // Mirrors pendingRequests but keys on the requester field, so it yields the user's
            // outgoing requests that are still pending.
            CollectionReference(firestore.collection(collectionPath))
                .where { FIELD_REQUESTER equalTo requester }
                .where { FIELD_STATUS equalTo "pending" }
                .results<FriendRequest>(ioDispatcher) { data, _ -> data }
        }

    /**
     * With no status filter, a change to any request the user sent or received passes through.
     * Each emission carries only one query's list, never both combined.
     */
    fun anyOfMyRequestsChangedStatus(
        userId: String
    ): Flow<Result<List<Result<FriendRequest>>>> =
        runFlowCatching {
            // The first snapshot of each query is skipped so only later changes are emitted
            merge(
                CollectionReference(firestore.collection(collectionPath))
                    .where { FIELD_REQUESTER equalTo userId }
                    .results<FriendRequest>(ioDispatcher) { data, _ -> data }
                    .drop(1),
                CollectionReference(firestore.collection(collectionPath))
                    .where { FIELD_RECEIVER equalTo userId }
                    .results<FriendRequest>(ioDispatcher) { data, _ -> data }
                    .drop(1)
            )
        }

    companion object {
        const val FIELD_RECEIVER = "receiver"
        const val FIELD_REQUESTER = "requester"
        const val FIELD_STATUS = "status"
        private const val collectionPath = "friendRequests"
    }
}
