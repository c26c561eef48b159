/*
 * Suspending extension that returns the LocalChatPage from message(chatId, messageId);
 * messagesPage returns the same page type.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.messagePage(chatId: String, messageId: String): LocalChatPage = message(chatId, messageId)
