package fm.here.ui.features.chats.chat

import fm.here.core.data.ReactionOption

internal suspend fun PendingMessagesPresenter.toggleReaction(
    messageId: String,
    reaction: ReactionOption,
) {
    // Recent reactions are refreshed only after the toggle succeeds.
    chatRepository.addOrRemoveReaction(messageDestination.chatId, messageId, reaction)
        .onSuccess { emojiRepository.refreshRecentReactions() }
}
