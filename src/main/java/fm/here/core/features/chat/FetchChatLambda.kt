/*
 * Calling the object asks the repository for the chat with the stored id, passing null and 10.
 */
package fm.here.core.features.chat

import fm.here.core.features.chat.data.ChatId

internal class FetchChatLambda(
    private val repository: ChatRepository,
    private val chatId: String,
) {

    suspend operator fun invoke() {
        repository.getChat(
            ChatId(chatId),
            null,
            10,
        )
    }
}
