package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalBoardPhoto
import fm.here.api.features.room.service.LocalGif
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/** Server-authoritative social surface for the current local user. */
interface LocalSocialService {
    /** Searches existing HERE users by case-insensitive username substring. */
    suspend fun search(query: String): Result<List<LocalPerson>>

    /** Persists a request only if the target allows strangers to reach their inbox. */
    suspend fun requestFriend(userId: String): Result<Unit>

    /** Accepts or declines a request addressed to the current local user. */
    suspend fun answerRequest(requesterId: String, accept: Boolean): Result<Unit>

    /** Returns accepted friends plus bidirectionally filtered inbound and sent requests. */
    suspend fun friends(): Result<LocalFriends>

    /** Removes a friendship or open request for the current local user. */
    suspend fun removeFriend(userId: String): Result<Unit>

    /** Returns the current local user's visible direct and group conversations. */
    suspend fun chats(): Result<List<LocalChatSummary>>

    /** Sends server-authored text to an existing conversation. */
    suspend fun send(
        chatId: String,
        text: String,
        messageId: String = UUID.randomUUID().toString(),
        replyToId: String? = null,
    ): Result<Unit>

    /** Sends a GIF that has already passed the server GIF provider allowlist. */
    suspend fun sendGif(
        chatId: String,
        gif: LocalGif,
        messageId: String = UUID.randomUUID().toString(),
        replyToId: String? = null,
    ): Result<Unit>

    /** Sends an image that has already passed the server ingestion allowlist. */
    suspend fun sendPhoto(
        chatId: String,
        photo: LocalBoardPhoto,
        messageId: String = UUID.randomUUID().toString(),
        replyToId: String? = null,
    ): Result<Unit>

    /** Marks the visible conversation read only when the user has read access. */
    suspend fun markRead(chatId: String, lastMessageId: String): Result<Unit>

    /** Edits a sender-owned recent text message without changing authorship or timestamps. */
    suspend fun editMessage(
        chatId: String,
        messageId: String,
        text: String,
    ): Result<LocalMessageEdit>

    /** Toggles one standard or custom emoji reaction for the current reader. */
    suspend fun toggleReaction(
        messageId: String,
        emoji: String? = null,
        customReaction: String? = null,
    ): Result<Unit>

    /**
     * Loads one page of history older than the oldest message currently known
     * (null = newest page). Messages a concurrent revision-bump resync might
     * have lost sort newer, so each history fetch is a clean re-read of its
     * range; late-stream duplicates are the caller's concern.
     */
    suspend fun messages(chatId: String, beforeMs: Long? = null): Result<LocalChatPage>

    /** Loads one visible message by id, such as when resolving a reply to older history. */
    suspend fun message(chatId: String, messageId: String): Result<LocalChatPage?>

    /**
     * Inbox-wide invalidation events: any chat's message/read/edit stamp
     * (no-op toggles included), a conversation opening or going away.
     * Scoped exactly like [chats]. Nothing replayed; not completion.
     */
    fun listUpdates(): Flow<LocalChatUpdate>

    /** Friend-graph invalidation events relevant to [friends] for this account. */
    fun friendUpdates(): Flow<LocalChatUpdate>

    /** Returns the existing DM for [friendId], or creates it after a server-side friend check. */
    suspend fun startChat(friendId: String, text: String): Result<String>

    /** Creates a server-authored group from the creator's one-directionally visible friends. */
    suspend fun createGroup(name: String, memberIds: List<String>): Result<String>

    /** Adds visible, accepted friends to a group without removing the current membership. */
    suspend fun addMembers(groupId: String, memberIds: List<String>): Result<Unit>

    /** Changes the title of the server-authored group for every remaining member. */
    suspend fun renameGroup(groupId: String, name: String): Result<Unit>

    /** Removes only the current caller's membership from a server-authored group. */
    suspend fun leaveGroup(groupId: String): Result<Unit>

    /**
     * Invalidation events for one open chat. Nothing is replayed; a toggle
     * stamped by a now-inaccessible reader (e.g. an un-reaction) surfaces as
     * a wider event, a gone conversation as completion.
     */
    fun updates(chatId: String): Flow<LocalChatUpdate>

    /**
     * These limits are compile-time constants on the interface, so a value changed here reaches
     * callers only after they are rebuilt. The message and group-name limits count UTF-8 bytes,
     * not characters: 2,000 bytes holds 2,000 ASCII characters but only 500 four-byte scalars such
     * as most emoji. MIN_SEARCH_LENGTH counts scalars instead, so a single emoji is still too
     * short to search. MAX_EDIT_LENGTH is twice MAX_MESSAGE_LENGTH. EDIT_WINDOW_MS works out to
     * 300,000 ms, which is five minutes.
     */
    companion object {
        /** Raw UTF-8 byte budget matching the remote message schema. */
        const val MAX_MESSAGE_LENGTH: Int = 2_000
        /** Raw UTF-8 byte budget snapshotted for a retained conversation title. */
        const val MAX_GROUP_NAME_LENGTH: Int = 100
        /** Maximum members accepted in one group-creation request. */
        const val MAX_GROUP_ADD: Int = 50
        /** Strict byte-per-scalar allocation ceiling upheld on edit receipt. */
        const val MAX_EDIT_LENGTH: Int = 4_000
        /** Stated arrival-stamped edit window on the remote backend. */
        const val EDIT_WINDOW_MS: Long = 5L * 60L * 1_000L
        /** Exact NFC Unicode-scalar search lower bound used by the remote service. */
        const val MIN_SEARCH_LENGTH: Int = 2
    }

}
