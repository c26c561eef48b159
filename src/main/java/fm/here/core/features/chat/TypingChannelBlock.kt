/*
 * Producer body that turns the chat service's typing stream into sets of users typing in one chat.
 * It filters updates by this chat's API id, then a TypingUpdateCollector sends each set.
 */
package fm.here.core.features.chat

import fm.here.base.data.UserId
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.toApi
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope

internal class TypingChannelBlock(
    private val chatId: ChatId,
    private val repository: ChatRepository,
) {

    suspend operator fun invoke(scope: ProducerScope<PersistentSet<UserId>>) {

        val apiChatId = chatId.toApi()
        // A fresh map is made for each invocation and is shared with the collector and its timeout
        // jobs.
        val currentlyTyping = mutableMapOf<UserId, Job>()

        ChatIdFilterFlow(repository.chatService.observeTyping(), apiChatId)
            .collect(
                TypingUpdateCollector(
                    currentlyTyping = currentlyTyping,
                    channelScope = scope,
                )
            )
    }
}
