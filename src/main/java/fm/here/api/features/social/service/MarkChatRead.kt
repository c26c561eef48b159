/*
 * Suspending extension that passes the chat id and last message id to markRead and discards any
 * result.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.markChatRead(chatId: String, lastMessageId: String) {
    markRead(chatId, lastMessageId)
}
