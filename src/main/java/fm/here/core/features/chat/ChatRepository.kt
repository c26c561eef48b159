/*
 * Keeps the app's chat state in step between ChatService requests, the chat and group socket
 * streams, and the local ChatsDatabase. Reads are StateFlows derived from database.chats, which
 * switch to or combine each chat's own summary and messages flows whenever the chat list changes.
 * Writes call ChatService first and pass a successful response to the database, so readers see the
 * change through the database flows. The init block forwards socket updates into the database and
 * turns non-silent new messages for known chats into notifications. Most suspend calls run inside
 * the repository scope's context.
 */
package fm.here.core.features.chat

import android.content.Context
import android.net.Uri

import androidx.core.net.toFile

import fm.here.api.features.chat.data.AddOrRemoveReactionRequest
import fm.here.api.features.chat.data.ChatUpdate
import fm.here.api.features.chat.data.SetReadRequest
import fm.here.api.features.chat.data.TypingStatus
import fm.here.api.features.chat.data.TypingUpdate
import fm.here.api.features.chat.service.ChatService
import fm.here.api.features.friends.service.FriendsService
import fm.here.api.features.groups.service.GroupsService
import fm.here.api.sockets.SocketService
import fm.here.base.coroutines.flatMapLatestState
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.stateFlowOf
import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.ReactionOption
import fm.here.core.data.Url
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.isSameAs
import fm.here.core.data.toApi
import fm.here.core.data.toCore
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatMessage
import fm.here.core.features.chat.data.ChatNotification
import fm.here.core.features.chat.data.ChatPage
import fm.here.core.features.chat.data.ChatSkinOptions
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.chat.data.MessageContent
import fm.here.core.features.chat.data.MessageId
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.core.features.chat.data.toApi
import fm.here.core.features.chat.data.toCore
import fm.here.core.features.chat.data.toRequest
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.util.deleteFileFromCache

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant

import timber.log.Timber

/**
 * userId is the signed-in user, used for typing updates, page mapping and the friend request
 * trigger; sendDm and the upload methods take their own userId parameter, which shadows it.
 */
class ChatRepository(
    internal val chatService: ChatService,
    private val context: Context,
    internal val database: ChatsDatabase,
    internal val coroutineScope: CoroutineScope,
    private val friendsService: FriendsService,
    private val groupsService: GroupsService,
    internal val onlineStatusRepository: OnlineStatusRepository,
    private val socketService: SocketService,
    private val userId: UserId,
) {

    /**
     * Null means the chat list has not been loaded yet, or nothing has subscribed, because of
     * Lazily; an empty map means there are no chats. flatMapLatest cancels the previous combine
     * whenever database.chats emits a new list.
     */
    val chatSummaries: StateFlow<PersistentMap<ChatId, ChatSummary>?> = database.chats
        .filterNotNull()
        .flatMapLatest { chats ->
            if (chats.isEmpty()) {
                // combine over an empty list of flows emits nothing, so an empty map is emitted
                // directly instead.
                flowOf(persistentMapOf())
            } else {
                // associateBy keeps the last summary when two chats share an id.
                combine(chats.map { it.summary }) { summaries ->
                    summaries.associateBy { it.id }.toPersistentMap()
                }
            }
        }
        .stateIn(
            scope = coroutineScope,
            started = SharingStarted.Lazily,
            initialValue = null,
        )

    /**
     * For each chat, the map holds the last element of its message list. Chats with no messages
     * are left out rather than mapped to null. For example, chats A [m1, m2] and B [] give {A:
     * m2}.
     */
    val latestMessages: StateFlow<PersistentMap<ChatId, ChatMessage>?> = database.chats
        .filterNotNull()
        .flatMapLatest { chats ->
            if (chats.isEmpty()) {
                flowOf(persistentMapOf())
            } else {
                combine(
                    chats.map { chat ->
                        chat.messages.map { messages -> chat.chatId to messages.lastOrNull() }
                    }
                ) { latest ->
                    latest
                        .mapNotNull { (chatId, message) -> message?.let { chatId to it } }
                        .toMap()
                        .toPersistentMap()
                }
            }
        }
        .stateIn(
            scope = coroutineScope,
            started = SharingStarted.Lazily,
            initialValue = null
        )

    /**
     * With a buffer of one and DROP_OLDEST, emit never suspends, and a slow collector sees only
     * the newest pending notification. With no replay, notifications sent while nothing is
     * collecting are lost.
     */
    private val updatesForNotifications = MutableSharedFlow<ChatNotification>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // Fires whenever the socket is connected or a friend request changes
    private val chatSummaryRefreshTrigger: Flow<Unit> = merge(
        socketService.state
            .filter { it == SocketService.State.Connected }
            .map { },
        friendsService
            .anyRequestChanged(userId)
            .map { },
    )

    /**
     * Both collections start when the repository is constructed and run until coroutineScope is
     * cancelled.
     */
    init {
        chatSummaryRefreshTrigger
            .map { log.v("Refreshing chat summaries") }
            .launchIn(coroutineScope)

        chatService.observeUpdates()
            .onEach { update ->
                when (update) {
                    is ChatUpdate.NewMessage -> {
                        // The summary is read from chatSummaries.value before the database sees
                        // this update. A message for a chat not yet in that map, or sent while the
                        // map is still null because nothing has subscribed, produces no
                        // notification.
                        if (!update.isSilent) {
                            chatSummaries.value
                                ?.get(update.chat.id.toCore())
                                ?.let {
                                    updatesForNotifications.emit(ChatNotification(it, update.message.toCore()))
                                }
                        }
                    }

                    is ChatUpdate.Unknown -> {
                        log.w("Unknown ChatUpdate type: '${update.type}'")
                    }
                    else -> {}
                }
            }
            .onEach {
                // Every chat update, including Unknown and silent ones, reaches the database after
                // the notification step.
                database.onSocketUpdate(it)
            }
            .launchIn(coroutineScope)

        // Handle all websocket groups updates
        groupsService.observeUpdates()
            .onEach { update ->
                database.onSocketUpdate(update)
            }
            .launchIn(coroutineScope)
    }

    /**
     * Emits null while chats are unloaded, a failure holding NoSuchElementException when no chat
     * has this groupId, and otherwise the matching chat's live summary wrapped in success. The
     * flow re-evaluates on every change to the chat list.
     */
    fun observe(groupId: GroupId): StateFlow<Result<ChatSummary>?> =
        database.chats.flatMapLatestState { chats ->
            val group = chats?.find { it.groupId == groupId }
            when {
                chats == null -> stateFlowOf(null)
                group == null -> stateFlowOf(Result.failure(NoSuchElementException()))
                else -> group.summary.mapState { summary -> Result.success(summary) }
            }
        }

    /**
     * Unlike observe, both an unloaded list and a missing chat yield an empty list rather than
     * null or a failure.
     */
    fun messages(chatId: ChatId): StateFlow<PersistentList<ChatMessage>?> =
        database.chats.flatMapLatestState { chats ->
            chats
                ?.find { it.chatId == chatId }
                ?.messages
                ?: stateFlowOf(emptyImmutableList())
        }

    /**
     * Each collector gets its own TypingChannelBlock, which is given this repository and the
     * channelFlow's producer scope.
     */
    fun observeTyping(chatId: ChatId): Flow<PersistentSet<UserId>> = channelFlow {
        TypingChannelBlock(chatId, this@ChatRepository)(this)
    }

    /**
     * Sends the specified typing status for the given chat.
     */
    suspend fun sendTyping(
        chatId: ChatId,
        doneTyping: Boolean,
    ) {
        // Switches to the repository scope's context, while the caller still suspends until the
        // send completes.
        withContext(coroutineScope.coroutineContext) {
            // doneTyping true sends Finished, and false sends Active.
            val status = if (doneTyping) TypingStatus.Finished else TypingStatus.Active
            val update = TypingUpdate(
                chatId.toApi(),
                userId,
                status,
            )
            chatService.sendTyping(update)
        }
    }

    /**
     * The default limit is 50 for the first page and 20 when paging back from before. This call
     * runs in the caller's context, unlike the other requests.
     */
    suspend fun getChat(
        chatId: ChatId,
        before: Instant? = null,
        limit: Int = if (before == null) 50 else 20,
    ): Result<ChatPage> {
        val result = chatService.getChat(
            chatId = chatId.token,
            before = before,
            limit = limit,
        )

        // Online statuses come from the raw response members and are pushed before the page is
        // mapped, so they update even if a later step fails.
        result.onSuccess {
            onlineStatusRepository.update(
                it.members
                    .associate { m -> m.id to m.onlineStatus.toCore() }
            )
        }

        // The mapped page is stored with the same before value and the limit that was actually
        // used.
        return result
            .map { it.toCore(userId = userId, limit = limit) }
            .onSuccess { page ->
                database.onNewChatPage(before, page)
            }
            .onFailure { log.e("Failed to getChat: ${it.message}") }
    }

    suspend fun sendMessage(
        chatId: ChatId,
        pendingMessageId: PendingMessageId,
        message: MessageContent.Sendable,
    ): Result<Pair<ChatId, ChatMessage>> = withContext(coroutineScope.coroutineContext) {
        // The database is updated only on success. The returned pair uses the chat id from the
        // server response, not the chatId argument.
        chatService.sendMessage(message.toRequest(pendingMessageId, chatId))
            .onSuccess { each ->
                database.onMessageSent(each)
            }
            .onFailure { log.e("Failed to sendMessage: ${it.message}") }
            .map { it.chat.id.toCore() to it.message.toCore() }
    }

    suspend fun markRead(
        chatId: ChatId,
        lastReadMessageId: MessageId,
    ): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        // The database is given the last-read id and unread count that the server returns, not the
        // requested id.
        chatService.markRead(SetReadRequest(chatId.toApi(), lastReadMessageId.toApi()))
            .onSuccess { markRead ->
                database.markRead(chatId, markRead.lastReadMessageId.toCore(), markRead.unreadCount)
            }
            .onFailure { log.e("Failed to markRead: ${it.message}") }
            .map { }
    }

    suspend fun sendDm(
        userId: UserId,
        pendingMessageId: PendingMessageId,
        message: MessageContent.Sendable,
    ): Result<Pair<ChatId, ChatMessage>> {
        // DM by userId lookup
        val chatId = database.chats.value
            .orEmpty()
            .map { it.summary.value }
            .find { it.members is ChatSummary.Members.Dm && it.members.contains(userId) }
            ?.id

        // DM by id send
        return if (chatId != null) {
            sendMessage(
                chatId = chatId,
                pendingMessageId = pendingMessageId,
                message = message,
            )
        } else {
            log.e("Failed to look up DM by userId")
            Result.failure(NoSuchElementException("No DM found for userId"))
        }
    }

    suspend fun deleteMessage(
        chatId: ChatId,
        messageId: MessageId,
    ): Result<Unit> = withContext(coroutineScope.coroutineContext) {
        // The local copy is removed only after the server delete succeeds.
        chatService.deleteMessage(
            chatId = chatId.token,
            messageId = messageId.token,
        )
            .onSuccess { database.delete(chatId, messageId) }
            .onFailure { log.e("Failed to deleteMessage: ${it.message}") }
            .map { }
    }

    suspend fun addOrRemoveReaction(
        chatId: ChatId,
        messageId: MessageId,
        reaction: ReactionOption,
    ): Result<Boolean> = withContext(coroutineScope.coroutineContext) {
        // Emoji reactions fill the reaction field, and emotes fill customReaction with the emote
        // URL.
        val request = when (reaction) {
            is ReactionOption.EmojiOption -> AddOrRemoveReactionRequest(reaction = reaction.emoji.value)
            is ReactionOption.EmoteOption -> AddOrRemoveReactionRequest(customReaction = reaction.emote.url.toApi())
        }

        // The result is true when the returned reactions include one matching the requested
        // reaction, and false when none does. For example, toggling off the user's own emoji and
        // getting back an empty list gives false.
        return@withContext chatService.addOrRemoveReaction(messageId.token, request)
            .onSuccess { result ->
                database.updateReactions(chatId, result.messageId.toCore(), result.reactions.map { it.toCore() })
            }
            .onFailure { log.e("Failed to add or remove reaction: ${it.message}") }
            .map { result -> result.reactions.any { it.toCore().isSameAs(reaction) } }
    }

    /**
     * Uploads the given image file to the server and returns the image url when successful.
     */
    suspend fun uploadImage(
        imageUri: Uri,
        userId: UserId,
        chatId: ChatId?,
    ): Result<Url> = withContext(coroutineScope.coroutineContext) {
        // A null chatId sends a null chat token.
        chatService.uploadImage(imageUri, userId.token, chatId?.token)
            .onFailure { log.e("Failed to uploadImage: ${it.message}") }
            .map { it.toCore()!! }
    }

    /**
     * Similar to [uploadImage], except that the file is deleted after upload.
     */
    suspend fun uploadAudio(
        audioUri: Uri,
        userId: UserId,
        chatId: ChatId?,
    ): Result<Url> = withContext(coroutineScope.coroutineContext) {
        // The cached file is deleted only after a successful upload, so a failed upload leaves it
        // in place. toFile throws IllegalArgumentException for a Uri whose scheme is not file.
        chatService.uploadAudio(audioUri, userId.token, chatId?.token)
            .onSuccess { context.deleteFileFromCache(audioUri.toFile()) }
            .onFailure { log.e("Failed to uploadAudio: ${it.message}") }
            .map { it.toCore()!! }
    }

    /**
     * Similar to [uploadAudio].
     */
    suspend fun uploadVideo(
        videoUri: Uri,
        userId: UserId,
        chatId: ChatId?,
    ): Result<Url> = withContext(coroutineScope.coroutineContext) {
        // Follows the same rules as uploadAudio for deleting the file and for the Uri scheme.
        chatService.uploadVideo(videoUri, userId.token, chatId?.token)
            .onSuccess { context.deleteFileFromCache(videoUri.toFile()) }
            .onFailure { log.e("Failed to uploadVideo: ${it.message}") }
            .map { it.toCore()!! }
    }

    /**
     * Failures are logged twice: once as a warning that carries the throwable, and once as an
     * error with only its message.
     */
    suspend fun fetchChatSkins(): Result<ChatSkinOptions> = withContext(coroutineScope.coroutineContext) {
        chatService.fetchChatSkins()
            .map { it.toCore() }
            .onFailure {
                log.w(it, "Failed to fetchChatSkins")
                log.e("Failed to fetchChatSkins: ${it.message}")
            }
    }

    /**
     * Returns the notification stream typed as Flow. Because the flow has no replay, only
     * collectors active when a message arrives receive it.
     */
    fun chatNotifications(): Flow<ChatNotification> = updatesForNotifications

    companion object {
        /**
         * The getter calls Timber.tag on each access. Timber applies that tag to the next log call
         * on the same thread.
         */
        internal val log
            get() = Timber.tag("ChatRepo")
    }
}
