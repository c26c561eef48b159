/*
 * Toggles a reaction on a message in the destination chat and refreshes recent reactions only when
 * the repository call succeeds.
 */
package fm.here.ui.features.chats.chat

import fm.here.core.data.ReactionOption
import fm.here.core.features.chat.data.MessageId

internal suspend fun PendingMessagesPresenter.toggleReaction(
    messageId: MessageId,
    reaction: ReactionOption,
) {
    chatRepository.addOrRemoveReaction(messageDestination.chatId, messageId, reaction)
        .onSuccess { emojiRepository.refreshRecentReactions() }
}
