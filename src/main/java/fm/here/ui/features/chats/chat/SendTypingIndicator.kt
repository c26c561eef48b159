/*
 * Tells the chat repository that the user is typing in the presenter's destination chat.
 */
package fm.here.ui.features.chats.chat

internal suspend fun PendingMessagesPresenter.sendTypingIndicator() {
    chatRepository.sendTyping(messageDestination.chatId, true)
}
