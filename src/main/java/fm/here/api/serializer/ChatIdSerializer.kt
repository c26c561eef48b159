/*
 * Encodes ChatId as its token string through StringIdSerializer and rebuilds it with the ChatId
 * constructor.
 */
package fm.here.api.serializer

import fm.here.api.features.chat.data.ChatId

class ChatIdSerializer : StringIdSerializer<ChatId>("ChatIdSerializer", ::ChatId, ChatId::token)
