/*
 * Reloads chat summaries from the chat service each time the upstream emits, then feeds the
 * results into the repository's stores before passing the signal on. A successful load first
 * pushes every member's online status to the online-status repository. It then launches a
 * background fetch for each chat whose newest message differs from the stored one, and finally
 * writes the summaries into the database. A failed load only makes sure the chat list is non-null
 * and logs the error; downstream is notified in both cases.
 */
package fm.here.core.features.chat

import fm.here.core.data.toCore
import fm.here.core.features.chat.data.toCore
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ChatRepositoryMappedCollector(
    private val downstream: FlowCollector<Unit>,
    private val repository: ChatRepository,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        ChatRepository.log.d("Reloading chat summaries")
        val chats = repository.chatService.getChats()

        // OnlineStatus
        if (chats.isSuccess) {
            repository.onlineStatusRepository.update(
                chats.getOrThrow().chats
                    .flatMap { it.members }
                    .associate { it.id to it.onlineStatus.toCore() },
            )
        }

        if (chats.isSuccess) {
            val newSummaries = chats.getOrThrow()
            // Builds a map from chat id to the first stored message of each chat, which the
            // comparison below treats as the latest one; a null list yields an empty map.
            val previousLatestMessages = repository.database.chats.value?.associateBy(
                keySelector = { it.chatId },
                valueTransform = {
                    it.messages.value.firstOrNull()
                },
            ) ?: emptyMap()
            // When the database holds no chats yet (first load or empty list), no per-chat fetches
            // are launched. A chat missing from the map has a null previous id, so it is fetched
            // only if it now has a message.
            if (previousLatestMessages.isNotEmpty()) {
                newSummaries.chats.forEach { newChatSummary ->
                    val chatId = newChatSummary.id.toCore()
                    val previousLatestMessage = previousLatestMessages[chatId]
                    val newLatestMessage = newChatSummary.messages.orEmpty().firstOrNull()
                    if (previousLatestMessage?.id !=
                        newLatestMessage?.metadata?.id?.toCore()
                    ) {
                        // The latest message changed, so refresh this chat.
                        repository.coroutineScope.launch {
                            FetchChatLambda(repository, chatId.token)()
                        }
                    }
                }
            }
        }

        chats.exceptionOrNull().let { error ->
            if (error == null) {
                val response = chats.getOrThrow()
                ChatRepository.log.d("New chat summaries: ${response.chats.size}")
                repository.database.onNewSummaries(response)
            } else {
                // Turns a still-null chat list into an empty one, so `chats` stops being null even
                // when the first load fails.
                repository.database.ensureInitialized()
                ChatRepository.log.w(error)
                ChatRepository.log.e("Failed to getChats: ${error.message}")
            }
        }

        // Sent after both success and failure, so downstream always sees one signal per upstream
        // trigger.
        downstream.emit(Unit)
    }
}
