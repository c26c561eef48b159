package fm.here.api.serializer

import fm.here.api.features.chat.data.MessageId

/** Serializes a [MessageId] as its string token. */
class MessageIdSerializer : StringIdSerializer<MessageId>(
	descriptorName = "MessageIdSerializer",
	stringToId = ::MessageId,
	idToString = MessageId::token,
)
