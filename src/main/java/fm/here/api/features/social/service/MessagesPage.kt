/*
 * Suspending extension that forwards chatId and the nullable beforeMs to messages, passing a null
 * beforeMs through unchanged.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.messagesPage(chatId: String, beforeMs: Long?): LocalChatPage = messages(chatId, beforeMs)
