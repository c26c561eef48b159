/*
 * Routes chat work over three channels: REST calls through retrofitChatService wrapped in
 * runRetrofitCatching, live events through socketService's observe and emit, and media uploads
 * through firebaseStorageService. Uploads all build a storage path under users, then the user id,
 * then dms, optionally ending in a chat id. The class holds no mutable state of its own, and each
 * method makes a single delegated call, so the methods need no set order.
 */
package fm.here.api.features.chat.service

import android.net.Uri
import fm.here.api.data.ImageSize
import fm.here.api.data.Url
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.chat.data.AddOrRemoveReactionRequest
import fm.here.api.features.chat.data.AddOrRemoveReactionResponse
import fm.here.api.features.chat.data.ChatId
import fm.here.api.features.chat.data.ChatListResponse
import fm.here.api.features.chat.data.ChatResponse
import fm.here.api.features.chat.data.ChatSkinOptionsResponse
import fm.here.api.features.chat.data.ChatUpdate
import fm.here.api.features.chat.data.DeleteMessageRequest
import fm.here.api.features.chat.data.SendMessageRequest
import fm.here.api.features.chat.data.SendMessageResponse
import fm.here.api.features.chat.data.SetReadRequest
import fm.here.api.features.chat.data.SetReadResponse
import fm.here.api.features.chat.data.TypingUpdate
import fm.here.api.sockets.SocketService
import fm.here.api.util.runRetrofitCatching
import kotlinx.datetime.Instant

class ChatService(
    private val firebaseStorageService: FirebaseStorageService,
    private val retrofitChatService: RetrofitChatService,
    private val socketService: SocketService,
) {

    suspend fun getChats() = runRetrofitCatching { retrofitChatService.getChatList() }
    /**
     * Subscribes to the socket event "dm" and decodes each payload with ChatUpdate.Serializer.
     * Typing events come in on "typingInChat" but are sent out as "userTyping".
     */
    fun observeUpdates() = socketService.observe("dm", ChatUpdate.Serializer)
    fun observeTyping() = socketService.observe("typingInChat", TypingUpdate.serializer())
    suspend fun sendTyping(update: TypingUpdate) = socketService.emit(
        event = "userTyping",
        payload = update,
        serializer = TypingUpdate.serializer(),
    )
    /**
     * The before cursor is sent as the string from Instant.toString(), or as null when absent. The
     * limit defaults to 20 messages per call.
     */
    suspend fun getChat(chatId: String, before: Instant? = null, limit: Int = 20)
        = runRetrofitCatching {
        retrofitChatService.getChat(chatId, before?.toString(), limit)
    }

    /**
     * The lambda builds the path from the storage node it receives, so chatId "c9" for user "u1"
     * gives users/u1/dms/c9. A null chatId stops at users/u1/dms. The image upload result is
     * mapped to its url.
     */
    suspend fun uploadImage(imageUri: Uri, userId: String, chatId: String?): Result<Url> {
        return firebaseStorageService.uploadImage(imageUri, size = ImageSize.Large) {
            val node = child("users").child(userId).child("dms")
            if (chatId != null) node.child(chatId) else node
        }.map { it.url }
    }

    /**
     * Uses the same path rule as uploadImage but passes no size, and returns the upload's Result
     * unmapped.
     */
    suspend fun uploadAudio(audioUri: Uri, userId: String, chatId: String?): Result<Url> {
        return firebaseStorageService.upload(audioUri) {
            val node = child("users").child(userId).child("dms")
            if (chatId != null) node.child(chatId) else node
        }
    }

    suspend fun uploadVideo(videoUri: Uri, userId: String, chatId: String?): Result<Url> {
        return firebaseStorageService.upload(videoUri) {
            val node = child("users").child(userId).child("dms")
            if (chatId != null) node.child(chatId) else node
        }
    }

    /**
     * Unlike every other call here, this one turns off runRetrofitCatching's retries.
     */
    suspend fun sendMessage(message: SendMessageRequest) = runRetrofitCatching(enableRetries = false) {
        retrofitChatService.sendMessage(message)
    }
    suspend fun markRead(message: SetReadRequest) = runRetrofitCatching {
        retrofitChatService.setRead(message)
    }
    /**
     * The chat id goes in the request body, wrapped as ChatId, while the message id is passed as a
     * separate argument.
     */
    suspend fun deleteMessage(chatId: String, messageId: String) = runRetrofitCatching {
        retrofitChatService.deleteMessage(
            messageId = messageId,
            body = DeleteMessageRequest(ChatId(chatId)),
        )
    }

    suspend fun addOrRemoveReaction(messageId: String, request: AddOrRemoveReactionRequest) = runRetrofitCatching {
        retrofitChatService.addOrRemoveReaction(
            messageId = messageId,
            body = request,
        )
    }

    suspend fun fetchChatSkins() = runRetrofitCatching {
        retrofitChatService.fetchChatSkins()
    }
}
