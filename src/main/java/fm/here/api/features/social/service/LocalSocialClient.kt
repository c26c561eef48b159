/*
 * Wraps the social backend API so that callers only see checked, trimmed local models. Each public
 * method first checks its arguments with require, which throws IllegalArgumentException. It then
 * calls the API and passes the Retrofit response through bodyOrThrow. Non-2xx responses become
 * LocalSocialHttpException. A missing body, a false success flag, a foreign chat id, or an
 * oversized or malformed payload becomes LocalSocialProtocolException. DTOs are mapped through
 * person(), message() and reaction(), which drop or clamp bad fields. uid acts as the caller's own
 * id, which every peer id must differ from, and apiBaseUrl resolves image links.
 */
package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import fm.here.api.features.room.service.OCTET_STREAM
import fm.here.api.http.localImageUrl
import java.time.Instant
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Strict protocol boundary to the local social backend. Malformed or
 * cross-account data is rejected with an exception instead of being passed on.
 */
class LocalSocialClient(
    private val api: LocalSocialApi,
    private val uid: String,
    private val apiBaseUrl: HttpUrl,
) {
    /**
     * Any bad or self id in any of the three lists rejects the whole response rather than
     * filtering it.
     */
    suspend fun friends(): LocalFriends {
        val response = bodyOrThrow(api.friends())
        // The 600 cap applies to the combined total, so 400 friends, 150 incoming and 60 outgoing
        // (610 in all) throw even though each list is smaller.
        val people = response.friends + response.incoming + response.outgoing
        if (!response.success || people.any { !ID.matches(it.id) || it.id == uid } || people.size > 600) {
            throw LocalSocialProtocolException()
        }
        return LocalFriends(
            friends = response.friends.map { LocalFriend(it.person(), it.online) },
            incoming = response.incoming.map { it.person() },
            outgoing = response.outgoing.map { it.person() },
            hasMore = response.hasMore
        )
    }

    /**
     * Unlike friends(), profiles with malformed or self ids are silently dropped here, and a blank
     * display name falls back to the username.
     */
    suspend fun search(query: String): List<LocalPerson> {
        val normalized = query.trim()
        // The length check runs after trimming, so " a " becomes "a", has length 1 and fails
        // before any network call.
        require(normalized.length in 2..64) { "Invalid search" }
        val response = bodyOrThrow(api.search(normalized))
        if (!response.success || response.profiles.size > 100) throw LocalSocialProtocolException()
        return response.profiles
            .filter { ID.matches(it.userId) && it.userId != uid }
            .map { LocalPerson(it.userId, it.displayName.safeText() ?: it.username.safeText(), it.username.safeText(), it.avatar.localImageUrl(apiBaseUrl)) }
    }

    /**
     * Only the HTTP status and a non-null body are checked here; the success flag is not read.
     */
    suspend fun requestFriend(userId: String) {
        requireOther(userId)
        bodyOrThrow(api.requestFriend(LocalFriendRequest(userId)))
    }

    suspend fun answerRequest(requesterId: String, accept: Boolean) {
        requireOther(requesterId)
        val body = LocalFriendAnswer(requesterId)
        // Approve and ignore share one request body and differ only in the endpoint called.
        if (!bodyOrThrow(if (accept) api.approve(body) else api.ignore(body)).success) {
            throw LocalSocialProtocolException()
        }
    }

    suspend fun removeFriend(userId: String) {
        requireOther(userId)
        if (!bodyOrThrow(api.removeFriend(userId)).success) throw LocalSocialProtocolException()
    }

    /**
     * Malformed or duplicate chat ids reject the whole list, while chats of an unknown kind are
     * just dropped by mapNotNull.
     */
    suspend fun chats(): List<LocalChatSummary> {
        val response = bodyOrThrow(api.chats())
        if (!response.success || response.chats.size > 100) throw LocalSocialProtocolException()
        if (response.chats.any { !CHAT_ID.matches(it.id) }) {
            throw LocalSocialProtocolException()
        }
        // For ids [a, b, a] the distinct count is 2 against a size of 3, so this throws.
        if (response.chats.map { it.id }.distinct().size != response.chats.size) {
            throw LocalSocialProtocolException()
        }
        return response.chats.mapNotNull { chat ->
            val last = chat.lastMessage?.message()
            // A negative unread count from the server becomes 0.
            val unread = chat.unreadCount.coerceAtLeast(0)
            when (chat.kind) {
                "dm" -> {
                    val friend = chat.friend
                    // A direct chat needs a peer that is well formed and not the caller, or the
                    // whole list fails.
                    if (friend == null || !friend.other()) throw LocalSocialProtocolException()
                    LocalChatSummary(chat.id, friend.person(), last, unread, chat.updatedAtMs, backgroundUrl = chat.backgroundUrl.localImageUrl(apiBaseUrl))
                }
                "group" -> {
                    // The 20-member cap counts raw entries, before duplicates are removed below.
                    if (chat.members.size > 20 || chat.members.any { !it.other() }) {
                        throw LocalSocialProtocolException()
                    }
                    chat.groupId?.let { if (!CHAT_ID.matches(it)) throw LocalSocialProtocolException() }
                    val members = chat.members.distinctBy { it.id }.map { it.person() }
                    // memberCount is raised to at least the listed peers plus one, so a server
                    // value of 0 with 3 members gives 4.
                    LocalChatSummary(
                        id = chat.id, friend = null, lastMessage = last, unreadCount = unread, updatedAtMs = chat.updatedAtMs,
                        title = chat.title.safeText(), members = members,
                        memberCount = chat.memberCount.coerceAtLeast(members.size + 1),
                        groupId = chat.groupId, role = chat.role?.take(32),
                        backgroundUrl = chat.backgroundUrl.localImageUrl(apiBaseUrl)
                    )
                }
                else -> null
            }
        }
    }

    /**
     * beforeMs is sent as an ISO-8601 instant string, so 1000 becomes "1970-01-01T00:00:01Z". Zero
     * or negative values are rejected.
     */
    suspend fun messages(chatId: String, beforeMs: Long?): LocalChatPage {
        require(CHAT_ID.matches(chatId)) { "Invalid chat" }
        require(beforeMs == null || beforeMs > 0L) { "Invalid page" }
        val before = beforeMs?.let { Instant.ofEpochMilli(it).toString() }
        return bodyOrThrow(api.messages(chatId, before)).toPage(chatId)
    }

    /**
     * Reuses the page checks and then demands exactly one message, whose id must equal the one
     * requested.
     */
    suspend fun message(chatId: String, messageId: String): LocalChatPage {
        require(CHAT_ID.matches(chatId) && CHAT_ID.matches(messageId)) { "Invalid message" }
        val page = bodyOrThrow(api.message(chatId, messageId)).toPage(chatId)
        if (page.messages.size != 1 || page.messages.single().id != messageId) {
            throw LocalSocialProtocolException()
        }
        return page
    }

    /**
     * The echoed chatId must match the requested one. Messages are capped at 50 and members at
     * 100, and every member must be a well-formed peer other than uid.
     */
    private fun LocalMessagesResponse.toPage(requestedChatId: String): LocalChatPage {
        if (!success || chatId != requestedChatId || messages.size > 50) {
            throw LocalSocialProtocolException()
        }
        if (messages.any { !CHAT_ID.matches(it.id) } || members.size > 100) {
            throw LocalSocialProtocolException()
        }
        if (members.any { !it.other() }) {
            throw LocalSocialProtocolException()
        }
        val localGroup = group?.let {
            if (!CHAT_ID.matches(it.groupId)) throw LocalSocialProtocolException()
            // Group member count is clamped to at least 1, and role is cut to 32 characters.
            LocalChatGroup(it.groupId, it.title.safeText(), it.memberCount.coerceAtLeast(1), it.role?.take(32))
        }
        return LocalChatPage(
            chatId, messages.map { it.message() }, hasMore, members.distinctBy { it.id }.map { it.person() },
            localGroup, backgroundUrl.localImageUrl(apiBaseUrl)
        )
    }

    suspend fun send(chatId: String, text: String, messageId: String, replyToId: String? = null) {
        // messageId must be a UUID made by the client, while chatId and replyToId use the looser
        // ID pattern.
        require(CHAT_ID.matches(chatId) && MESSAGE_ID.matches(messageId)) { "Invalid message" }
        val message = text.validMessage()
        require(replyToId == null || CHAT_ID.matches(replyToId)) { "Invalid reply" }
        if (!bodyOrThrow(api.send(LocalSendRequest(chatId, "text", message, messageId, replyToId))).success) {
            throw LocalSocialProtocolException()
        }
    }

    suspend fun sendPhoto(
        chatId: String,
        photo: LocalBoardPhoto,
        messageId: String,
        replyToId: String? = null
    ) {
        require(CHAT_ID.matches(chatId) && MESSAGE_ID.matches(messageId)) { "Invalid message" }
        require(replyToId == null || CHAT_ID.matches(replyToId)) { "Invalid reply" }
        // Rejects zero dimensions and empty data; 10_485_760 bytes is 10 MiB.
        require(photo.width > 0 && photo.height > 0 && photo.bytes.isNotEmpty() && photo.bytes.size <= 10_485_760) { "Invalid photo" }
        // A random UUID gives each upload a new object path under the caller's own and the chat's
        // folder.
        val path = "users/$uid/dms/$chatId/android-${UUID.randomUUID()}.${photo.extension}"
        val uploaded = bodyOrThrow(api.upload(path, photo.bytes.toRequestBody(OCTET_STREAM)))
        val url = uploaded.url?.localImageUrl(apiBaseUrl)
        // The server must echo the exact path and return a URL that resolves. Only then is the
        // chat message sent with both the URL and the storage path.
        if (uploaded.path != path || url == null) throw LocalSocialProtocolException()
        sendMedia(
            LocalMediaSendRequest(
                chatId = chatId,
                type = "image",
                messageId = messageId,
                imageUrl = url,
                storagePath = path,
                repliedMessageId = replyToId,
            )
        )
    }

    /**
     * Does not use bodyOrThrow, so that a failure can carry the server's "reason" field from a
     * JSON error body.
     */
    suspend fun editMessage(chatId: String, messageId: String, text: String): LocalMessageEdit {
        require(CHAT_ID.matches(chatId) && CHAT_ID.matches(messageId)) { "Invalid message" }
        val normalized = text.trim()
        require(normalized.length in 1..LocalSocialService.MAX_EDIT_LENGTH) { "Invalid message" }
        val response = api.editMessage(messageId, LocalEditMessageRequest(chatId, normalized))
        if (!response.isSuccessful) {
            // use closes the error body. Unparsable JSON or a missing field yields a null reason
            // rather than a second exception.
            val reason = response.errorBody()?.use { body ->
                runCatching {
                    Json.parseToJsonElement(body.string()).jsonObject["reason"]?.jsonPrimitive?.content
                }.getOrNull()
            }
            throw LocalSocialHttpException(response.code(), reason)
        }
        val data = response.body() ?: throw LocalSocialProtocolException()
        // An unparsable timestamp becomes null, which the check below turns into a protocol
        // exception.
        val editedAt = runCatching { OffsetDateTime.parse(data.message.metadata.editedAt).toInstant().toEpochMilli() }
            .getOrNull()
        // The response must echo both ids, carry a positive edit time, and hold non-blank text
        // within the edit limit.
        if (!data.success || data.chatId != chatId || data.messageId != messageId ||
            editedAt == null || editedAt <= 0L ||
            data.message.message.isBlank() || data.message.message.length > LocalSocialService.MAX_EDIT_LENGTH
        ) throw LocalSocialProtocolException()
        return LocalMessageEdit(data.message.message, editedAt)
    }

    /**
     * Nothing is uploaded here; the GIF URL must pass LocalGif.isGiphyUrl and is sent as url
     * rather than imageUrl.
     */
    suspend fun sendGif(
        chatId: String,
        gif: LocalGif,
        messageId: String,
        replyToId: String? = null
    ) {
        require(CHAT_ID.matches(chatId) && MESSAGE_ID.matches(messageId)) { "Invalid message" }
        require(replyToId == null || CHAT_ID.matches(replyToId)) { "Invalid reply" }
        require(LocalGif.isGiphyUrl(gif.url)) { "Invalid GIF" }
        sendMedia(
            LocalMediaSendRequest(
                chatId = chatId,
                type = "gif",
                messageId = messageId,
                url = gif.url,
                repliedMessageId = replyToId,
            )
        )
    }

    /**
     * Shared final step for photo and GIF sends; only the success flag is checked.
     */
    private suspend fun sendMedia(request: LocalMediaSendRequest) {
        if (!bodyOrThrow(api.sendMedia(request)).success) {
            throw LocalSocialProtocolException()
        }
    }

    suspend fun startChat(friendId: String, text: String): String {
        requireOther(friendId)
        val message = text.validMessage()
        val response = bodyOrThrow(api.startChat(LocalStartChatRequest(friendId, "text", message)))
        // The new chat id is read from chatId, and from id when chatId is absent.
        val chatId = response.chatId ?: response.id
        if (!response.success || chatId == null || !CHAT_ID.matches(chatId)) throw LocalSocialProtocolException()
        return chatId
    }

    suspend fun toggleReaction(
        messageId: String,
        emoji: String?,
        customReaction: String?,
    ) {
        require(CHAT_ID.matches(messageId)) { "Invalid message" }
        // Exactly one of the two reaction kinds must be given.
        require((emoji == null) != (customReaction == null)) { "Invalid reaction" }
        // The emoji is limited to 64 characters, which allows multi-character sequences.
        require(emoji == null || (emoji.isNotBlank() && emoji.length <= 64)) { "Invalid reaction" }
        // A custom reaction must pass the same link rule used for incoming media.
        require(customReaction == null || customReaction.mediaLink() != null) { "Invalid reaction" }
        if (!bodyOrThrow(api.toggleReaction(messageId, LocalReactionRequest(emoji, customReaction))).success) {
            throw LocalSocialProtocolException()
        }
    }

    suspend fun markRead(chatId: String, lastMessageId: String) {
        require(CHAT_ID.matches(chatId) && CHAT_ID.matches(lastMessageId)) { "Invalid chat" }
        if (!bodyOrThrow(api.markRead(LocalMarkReadRequest(chatId, lastMessageId))).success) {
            throw LocalSocialProtocolException()
        }
    }

    /**
     * A null or blank name sends no title, while a non-blank one must fit the name limit.
     */
    suspend fun createGroup(name: String?, memberIds: List<String>): String {
        // Duplicates are removed before counting, so ["a", "a"] counts as one member.
        val members = memberIds.validMembers()
        val title = name?.trim()?.takeIf { it.isNotEmpty() }?.validGroupName()
        val response = bodyOrThrow(api.createGroup(LocalCreateGroupRequest(members, title)))
        val chatId = response.group?.chat?.id
        if (!response.success || chatId == null || !CHAT_ID.matches(chatId)) throw LocalSocialProtocolException()
        return chatId
    }

    suspend fun renameGroup(groupId: String, name: String) {
        require(CHAT_ID.matches(groupId)) { "Invalid group" }
        if (!bodyOrThrow(api.renameGroup(groupId, LocalRenameGroupRequest(name.validGroupName()))).success) {
            throw LocalSocialProtocolException()
        }
    }

    suspend fun addMembers(groupId: String, memberIds: List<String>) {
        require(CHAT_ID.matches(groupId)) { "Invalid group" }
        if (!bodyOrThrow(api.addMembers(groupId, LocalAddMembersRequest(memberIds.validMembers()))).success) {
            throw LocalSocialProtocolException()
        }
    }

    suspend fun leaveGroup(groupId: String) {
        require(CHAT_ID.matches(groupId)) { "Invalid group" }
        // Leaving is sent as removing the caller's own uid from the group.
        if (!bodyOrThrow(api.removeMember(groupId, uid)).success) throw LocalSocialProtocolException()
    }

    /**
     * Every entry must be a well-formed id other than uid, and the distinct count must be between
     * 1 and MAX_GROUP_ADD.
     */
    private fun List<String>.validMembers(): List<String> {
        val members = distinct()
        require(members.size in 1..LocalSocialService.MAX_GROUP_ADD && members.all { ID.matches(it) && it != uid }) {
            "Invalid members"
        }
        return members
    }

    private fun String.validGroupName(): String {
        val value = trim()
        require(value.isNotEmpty() && value.length <= LocalSocialService.MAX_GROUP_NAME_LENGTH) { "Invalid name" }
        return value
    }

    private fun String.validMessage(): String {
        val value = trim()
        require(value.isNotEmpty() && value.length <= LocalSocialService.MAX_MESSAGE_LENGTH) { "Invalid message" }
        return value
    }

    /**
     * True only for a well-formed id that is not the caller's own.
     */
    private fun LocalPersonDto.other() = ID.matches(id) && id != uid

    private fun requireOther(userId: String) {
        require(ID.matches(userId) && userId != uid) { "Invalid account" }
    }

    /**
     * The name falls back to the username when it is blank or missing.
     */
    private fun LocalPersonDto.person() = LocalPerson(
        id = id, name = name.safeText() ?: username.safeText(), username = username.safeText(), avatarUrl = avatar.localImageUrl(apiBaseUrl)
    )

    /**
     * Strips bad parts instead of failing. A malformed senderId becomes null, type is cut to 32
     * and text to 4,000 characters, and font size is kept only within 8 to 64 sp. Only the first
     * 50 reactions are read, and invalid ones are dropped. A non-positive editedAtMs becomes null,
     * and a reply with a bad id is removed.
     */
    private fun LocalMessageDto.message() = LocalChatMessage(
        id = id,
        senderId = senderId?.takeIf { ID.matches(it) },
        type = type.take(32),
        text = text?.take(4_000),
        createdAtMs = createdAtMs,
        imageUrl = imageUrl.mediaLink(),
        style = style?.copy(fontSize = style.fontSize?.takeIf { it.spValue in 8f..64f }),
        reactions = reactions.take(50).mapNotNull { it.reaction() },
        editedAtMs = editedAtMs?.takeIf { it > 0L },
        reply = reply?.takeIf { CHAT_ID.matches(it.id) }?.let { replyTo ->
            LocalChatReply(
                id = replyTo.id,
                senderId = replyTo.senderId?.takeIf { ID.matches(it) },
                type = replyTo.type.take(32),
                text = replyTo.text?.take(200).takeUnless { replyTo.deleted },
                deleted = replyTo.deleted,
            )
        },
    )

    /**
     * A bad creator id drops the reaction. When both are present, a valid emoji takes priority
     * over a custom reaction.
     */
    private fun LocalReactionDto.reaction(): LocalChatReaction? {
        if (!ID.matches(creator)) return null
        // The position is kept only if all four values are finite. x and y are clamped to 0..1 and
        // scale to 0.25..4, so a scale of 10 becomes 4; angle is left as is.
        val localPosition = position
            ?.takeIf { listOf(it.x, it.y, it.angle, it.scale).all(Float::isFinite) }
            ?.let { LocalReactionPosition(it.x.coerceIn(0f, 1f), it.y.coerceIn(0f, 1f), it.angle, it.scale.coerceIn(0.25f, 4f)) }
        reaction?.takeIf { it.isNotBlank() && it.length <= 64 }?.let {
            return LocalChatReaction(creator, creatorName.safeText(), emoji = it, position = localPosition)
        }
        // A custom reaction is only kept when it resolves to a usable media link.
        val remoteReactionId = customReaction?.takeIf { it.length <= 4_096 } ?: return null
        val url = remoteReactionId.mediaLink() ?: return null
        return LocalChatReaction(creator, creatorName.safeText(), customReaction = remoteReactionId, imageUrl = url, position = localPosition)
    }

    /**
     * Trims the text, turns blank into null, and cuts it to 128 characters.
     */
    private fun String?.safeText(): String? = this?.trim()?.takeIf { it.isNotEmpty() }?.take(128)

    private fun String?.mediaLink(): String? =
        this?.takeIf { it.startsWith("https://") || (it.startsWith("/storage/") && !it.contains("..")) }?.localImageUrl(apiBaseUrl)

    /**
     * The error body is closed before throwing, so only the status code is reported. The success
     * flag is left for each caller to check.
     */
    private fun <T> bodyOrThrow(response: Response<T>): T {
        if (!response.isSuccessful) {
            response.errorBody()?.close()
            throw LocalSocialHttpException(response.code())
        }
        return response.body() ?: throw LocalSocialProtocolException()
    }
}

/** Account ids, and the ids of chats, messages and groups the server sends. */
internal val ID = Regex("[A-Za-z0-9_-]{1,128}")
/**
 * The same regex as ID under another name, so chat, message and group id checks accept exactly
 * what account checks accept.
 */
internal val CHAT_ID = ID

/** Message ids this client makes up: UUIDs, as the server requires. */
internal val MESSAGE_ID = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
