/*
 * Forwards chatId, a LocalBoardPhoto from the room service package, messageId and replyToId to
 * sendPhoto unchanged.
 */
package fm.here.api.features.social.service

import fm.here.api.features.room.service.LocalBoardPhoto

public suspend fun LocalSocialClient.sendPhotoBlock(
    chatId: String,
    photo: LocalBoardPhoto,
    messageId: String,
    replyToId: String
) {
    sendPhoto(chatId, photo, messageId, replyToId)
}
