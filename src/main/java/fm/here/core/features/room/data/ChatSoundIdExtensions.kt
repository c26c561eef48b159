/*
 * Maps chat sound ids between core and API types by token.
 */
package fm.here.core.features.room.data

import fm.here.api.data.ChatSoundId as AbChatSoundId

fun ChatSoundId.toApi(): AbChatSoundId = AbChatSoundId(token)

fun AbChatSoundId.toCore(): ChatSoundId = ChatSoundId(token)
