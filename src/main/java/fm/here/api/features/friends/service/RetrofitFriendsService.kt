/*
 * Declares the Retrofit HTTP calls for friend management: listing friends, sending, ignoring and
 * approving requests, unfriending and fetching suggestions. Every call suspends, and those with no
 * return type give the caller no response body.
 */
package fm.here.api.features.friends.service

import fm.here.api.features.friends.data.AddFriendBody
import fm.here.api.features.friends.data.FriendRequestReplyBody
import fm.here.api.features.friends.data.FriendsListResponse
import fm.here.api.features.friends.data.SuggestFriendsResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitFriendsService {

    @GET("friends")
    suspend fun getFriends(): FriendsListResponse

    @POST("friends/request")
    suspend fun addFriend(
        @Body body: AddFriendBody
    )

    @POST("friends/request/ignore")
    suspend fun ignoreRequest(
        @Body body: FriendRequestReplyBody
    )

    @POST("friends/request/approve")
    suspend fun approveRequest(
        @Body body: FriendRequestReplyBody
    )

    /**
     * The user id is placed in the URL path, so the friendship to remove is named there rather
     * than in a body.
     */
    @DELETE("friends/{id}")
    suspend fun unfriend(@Path("id") userId: String)

    /**
     * Suggestions use the v2 route, while every other call here uses an unversioned path.
     */
    @GET("v2/friends/suggest")
    suspend fun suggestFriends(): SuggestFriendsResponse
}
