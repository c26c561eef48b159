/*
 * Forwards chatId, a LocalGif from the room service package, messageId and replyToId to sendGif
 * unchanged.
 */
package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalGif

public suspend fun LocalSocialClient.sendGifBlock(
    chatId: String,
    gif: LocalGif,
    messageId: String,
    replyToId: String
) {
    sendGif(chatId, gif, messageId, replyToId)
}
