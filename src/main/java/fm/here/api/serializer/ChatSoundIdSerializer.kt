/*
 * A singleton object that encodes ChatSoundId as its long token through LongIdSerializer.
 */
package fm.here.api.serializer

import fm.here.api.data.ChatSoundId

object ChatSoundIdSerializer : LongIdSerializer<ChatSoundId>("ChatSoundIdSerializer", ::ChatSoundId, ChatSoundId::token)
