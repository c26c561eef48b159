/*
 * Suspending extension that forwards the chat id, message id and text to editMessage and returns
 * its LocalMessageEdit.
 */
package fm.here.api.features.social.service

internal suspend fun LocalSocialClient.editChatMessage(chatId: String, messageId: String, text: String): LocalMessageEdit =
    editMessage(chatId, messageId, text)
