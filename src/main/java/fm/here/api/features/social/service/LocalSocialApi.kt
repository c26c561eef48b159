/*
 * Declares the Retrofit endpoints for chats, messages, friends, profile search, groups and storage
 * uploads. Each call is a suspend function returning a raw Response, so a non-2xx status comes
 * back as a value rather than a thrown exception, and the caller must check it before reading the
 * body. Paths are relative and resolve against the base URL the Retrofit instance is built with.
 */
package fm.here.api.features.social.service

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LocalSocialApi {

    @GET("local-chats")
    suspend fun chats(): Response<LocalChatsResponse>

    /**
     * A null before leaves the query out, which asks for the newest messages.
     */
    @GET("local-chats/{id}/messages")
    suspend fun messages(
        @Path("id") chatId: String,
        @Query("before") before: String?,
    ): Response<LocalMessagesResponse>

    /**
     * Fetches one message by id, yet decodes into the same LocalMessagesResponse type as the paged
     * query.
     */
    @GET("local-chats/{id}/messages/{messageId}")
    suspend fun message(
        @Path("id") chatId: String,
        @Path("messageId") messageId: String,
    ): Response<LocalMessagesResponse>

    /**
     * Posts to the same path as sendMedia; the two differ only in which request type is serialized
     * as the body.
     */
    @POST("chat/message")
    suspend fun send(@Body request: LocalSendRequest): Response<LocalSuccessResponse>

    @POST("chat/message")
    suspend fun sendMedia(@Body request: LocalMediaSendRequest): Response<LocalSuccessResponse>

    @PATCH("chat/message/{id}")
    suspend fun editMessage(
        @Path("id") messageId: String,
        @Body request: LocalEditMessageRequest,
    ): Response<LocalEditMessageResponse>

    @POST("chat/message/{id}/reaction")
    suspend fun toggleReaction(
        @Path("id") messageId: String,
        @Body request: LocalReactionRequest,
    ): Response<LocalSuccessResponse>

    @POST("chat/unread")
    suspend fun markRead(@Body request: LocalMarkReadRequest): Response<LocalSuccessResponse>

    @POST("v3/chat")
    suspend fun startChat(@Body request: LocalStartChatRequest): Response<LocalStartChatResponse>

    /**
     * The search text goes out as the searchQuery parameter, which Retrofit URL-encodes.
     */
    @GET("userProfiles")
    suspend fun search(@Query("searchQuery") query: String): Response<LocalSearchResponse>

    @GET("local-friends")
    suspend fun friends(): Response<LocalFriendsResponse>

    @POST("friends/request")
    suspend fun requestFriend(@Body request: LocalFriendRequest): Response<LocalSuccessResponse>

    /**
     * Approve and ignore send the same LocalFriendAnswer body, so the path alone picks the
     * outcome.
     */
    @POST("friends/request/approve")
    suspend fun approve(@Body request: LocalFriendAnswer): Response<LocalSuccessResponse>

    @POST("friends/request/ignore")
    suspend fun ignore(@Body request: LocalFriendAnswer): Response<LocalSuccessResponse>

    @DELETE("friends/{id}")
    suspend fun removeFriend(@Path("id") userId: String): Response<LocalSuccessResponse>

    @POST("groups")
    suspend fun createGroup(@Body request: LocalCreateGroupRequest): Response<LocalCreateGroupResponse>

    /**
     * Sends the body bytes unchanged with PUT, while the storage path travels URL-encoded in the
     * query string rather than in the URL path.
     */
    @PUT("local-storage/object")
    suspend fun upload(
        @Query("path") path: String,
        @Body body: RequestBody,
    ): Response<LocalUploadResponse>

    @PATCH("groups/{groupId}")
    suspend fun renameGroup(
        @Path("groupId") groupId: String,
        @Body request: LocalRenameGroupRequest,
    ): Response<LocalSuccessResponse>

    @POST("groups/{groupId}/members")
    suspend fun addMembers(
        @Path("groupId") groupId: String,
        @Body request: LocalAddMembersRequest,
    ): Response<LocalSuccessResponse>

    /**
     * Both ids are needed because the member is removed from one specific group.
     */
    @DELETE("groups/{groupId}/members/{userId}")
    suspend fun removeMember(
        @Path("groupId") groupId: String,
        @Path("userId") userId: String,
    ): Response<LocalSuccessResponse>
}
