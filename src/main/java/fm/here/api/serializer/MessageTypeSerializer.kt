/*
 * Passes MessageType's class to EnumOrdinalSerializer with MessageType.Unknown as the fallback.
 */
package fm.here.api.serializer

import fm.here.api.features.room.data.MessageType

class MessageTypeSerializer : EnumOrdinalSerializer<MessageType>(
	kClass = MessageType::class,
	fallback = MessageType.Unknown,
)
