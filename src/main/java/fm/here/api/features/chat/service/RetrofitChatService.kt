/*
 * Declares the chat REST endpoints as a Retrofit interface. Each suspend method maps to one HTTP
 * call: sending, deleting and reacting to messages, marking chats read, fetching skins, and
 * loading a single chat or the chat list. Retrofit generates the implementation and deserializes
 * each declared response type.
 */
package fm.here.api.features.chat.service

import fm.here.api.features.chat.data.AddOrRemoveReactionRequest
import fm.here.api.features.chat.data.AddOrRemoveReactionResponse
import fm.here.api.features.chat.data.ChatListResponse
import fm.here.api.features.chat.data.ChatResponse
import fm.here.api.features.chat.data.ChatSkinOptionsResponse
import fm.here.api.features.chat.data.DeleteMessageRequest
import fm.here.api.features.chat.data.SendMessageRequest
import fm.here.api.features.chat.data.SendMessageResponse
import fm.here.api.features.chat.data.SetReadRequest
import fm.here.api.features.chat.data.SetReadResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitChatService {
    @POST("chat/message")
    suspend fun sendMessage(@Body body: SendMessageRequest): SendMessageResponse

    @HTTP(method = "DELETE", path = "chat/message/{id}", hasBody = true)
    suspend fun deleteMessage(
        @Path("id") messageId: String,
        @Body body: DeleteMessageRequest
    )

    @POST("chat/message/{id}/reaction")
    suspend fun addOrRemoveReaction(
        @Path("id") messageId: String,
        @Body body: AddOrRemoveReactionRequest
    ): AddOrRemoveReactionResponse

    @POST("chat/unread")
    suspend fun setRead(@Body body: SetReadRequest): SetReadResponse

    @GET("skins")
    suspend fun fetchChatSkins(): ChatSkinOptionsResponse

    /**
     * The fixed includeCurrentUser query is merged with before and limit, and a null
     * beforeTimestamp leaves that parameter out of the URL.
     */
    @GET("v3/chat/{id}?includeCurrentUser=true")
    suspend fun getChat(
        @Path("id") id: String,
        @Query("before") beforeTimestamp: String?,
        @Query("limit") limit: Int,
    ): ChatResponse

    @GET("v3/chat?includeCurrentUser=true")
    suspend fun getChatList(): ChatListResponse
}
