/*
 * Wraps two backends for friend features behind one class. Live request state comes from the
 * Firebase service as flows, and one-shot actions go through the Retrofit service wrapped in
 * runRetrofitCatching, so callers get a Result. The flows carry nested Results: the outer one per
 * emission, an inner one per request, so one bad entry need not fail the whole list.
 */
package fm.here.api.features.friends.service

import fm.here.api.features.friends.data.AddFriendBody
import fm.here.api.features.friends.data.FriendRequest
import fm.here.api.features.friends.data.FriendRequestReplyBody
import fm.here.api.features.friends.data.Friendship
import fm.here.api.features.friends.data.SuggestFriendsResponse
import fm.here.api.util.runRetrofitCatching
import fm.here.base.data.UserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FriendsService(
    private val firebaseFriendsService: FirebaseFriendsService,
    private val retrofitFriendsService: RetrofitFriendsService
) {

    /**
     * Only the friends list is taken from the response; any other fields are dropped.
     */
    suspend fun getFriends(): Result<List<Friendship>> = runRetrofitCatching { retrofitFriendsService.getFriends().friends }

    /**
     * Kotlin's Result.map passes failures through unchanged. An outer failure stays whole, a
     * failed entry stays failed in place, and each good entry becomes its requester id.
     */
    fun pendingRequests(receiver: UserId): Flow<Result<List<Result<UserId>>>> {
        return firebaseFriendsService.pendingRequests(receiver.token)
            .map { result ->
                result.map { receiverList ->
                    receiverList.map { receiverResult ->
                        receiverResult.map { it.requester }
                    }
                }
            }
    }

    /**
     * Mirrors pendingRequests but keeps the receiver of each request the user sent.
     */
    fun sentRequests(requester: UserId): Flow<Result<List<Result<UserId>>>> {
        return firebaseFriendsService.sentRequests(requester.token)
            .map { result ->
                result.map { requesterList ->
                    requesterList.map { requesterResult ->
                        requesterResult.map { it.receiver }
                    }
                }
            }
    }

    /**
     * Unlike the two flows above, entries stay full FriendRequest objects, not ids.
     */
    fun anyRequestChanged(userId: UserId): Flow<Result<List<Result<FriendRequest>>>> {
        return firebaseFriendsService.anyOfMyRequestsChangedStatus(userId.token)
    }

    suspend fun approveRequest(requester: UserId): Result<Unit> {
        return runRetrofitCatching {
            retrofitFriendsService.approveRequest(
                body = FriendRequestReplyBody(
                    requester = requester
                )
            )
        }
    }

    /**
     * Sends the same body shape as approveRequest; only the endpoint differs.
     */
    suspend fun ignoreRequest(requester: UserId): Result<Unit> {
        return runRetrofitCatching {
            retrofitFriendsService.ignoreRequest(
                body = FriendRequestReplyBody(
                    requester = requester
                )
            )
        }
    }

    suspend fun addFriend(receiver: UserId): Result<Unit> {
        return runRetrofitCatching {
            retrofitFriendsService.addFriend(
                body = AddFriendBody(
                    receiver = receiver
                )
            )
        }
    }

    suspend fun suggestFriends(): Result<SuggestFriendsResponse> {
        return runRetrofitCatching { retrofitFriendsService.suggestFriends() }
    }

    /**
     * Passes the raw token rather than a request body.
     */
    suspend fun unfriend(userId: UserId): Result<Unit> {
        return runRetrofitCatching {
            retrofitFriendsService.unfriend(userId = userId.token)
        }
    }
}
