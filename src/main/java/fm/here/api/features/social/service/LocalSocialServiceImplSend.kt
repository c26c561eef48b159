/*
 * Forwards chatId, text, messageId and replyToId to the client's send in the same order.
 */
package fm.here.api.features.social.service

public suspend fun LocalSocialClient.sendBlock(
    chatId: String,
    text: String,
    messageId: String,
    replyToId: String
) {
    send(chatId, text, messageId, replyToId)
}
