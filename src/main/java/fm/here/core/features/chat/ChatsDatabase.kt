package fm.here.core.features.chat

import fm.here.base.data.UserId
import fm.here.core.data.GroupId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.ChatSummary
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.datetime.Clock

class ChatsDatabase(
    val clock: Clock,
    val userId: UserId,
) {
    /**
     * Null means never loaded; an empty list means loaded with no chats.
     */
    private val mChats = MutableStateFlow<PersistentList<ChatDatabase>?>(null)
    val chats: StateFlow<PersistentList<ChatDatabase>?> get() = mChats
    fun get(chat: ChatSummary): ChatDatabase {
        // updateAndGet may rerun this lambda on contention, so updateSummary can be called more
        // than once.
        return mChats.updateAndGet { all ->
            val safe = all ?: emptyImmutableList()
            val existing = safe.find { it.chatId == chat.id }
            if (existing == null) {
                // New chats are inserted at the front.
                safe.add(
                    0,
                    ChatDatabase(
                        chatId = chat.id,
                        groupId = chat.groupId,
                        summary = chat,
                    ),
                )
            } else {
                existing.updateSummary(chat, null)
                safe
            }
        }!!.single { it.chatId == chat.id }
    }

    fun get(chatId: ChatId) =
        mChats.value?.find { it.chatId == chatId }

    fun get(groupId: GroupId) =
        mChats.value?.find { it.groupId == groupId }

    fun keepOnly(ids: PersistentSet<ChatId>) {
        // A never-loaded (null) list stays null.
        mChats.value = mChats.value?.filter { ids.contains(it.chatId) }?.toImmutableList()
    }

    fun ensureInitialized() {
        mChats.value = mChats.value ?: emptyImmutableList()
    }

    fun resortBy(ids: List<GroupId>) {
        // Chats named in ids come first in that order, the rest keep their order after them, and
        // unknown ids are skipped. Example: [A, B, C] with ids [C, X] gives [C, A, B].
        mChats.update { all ->
            all?.associateBy { it.groupId }?.toMutableMap()?.let { asMap ->
                val sorted = ArrayList<ChatDatabase>()
                ids.forEach { asMap.remove(it)?.let { sorted.add(it) } }
                (sorted + asMap.values).toImmutableList()
            }
        }
    }

    fun delete(chatId: ChatId) {
        mChats.update { all -> all?.filter { it.chatId != chatId }?.toImmutableList() }
    }

    fun delete(groupId: GroupId) {
        mChats.update { all -> all?.filter { it.groupId != groupId }?.toImmutableList() }
    }
}
