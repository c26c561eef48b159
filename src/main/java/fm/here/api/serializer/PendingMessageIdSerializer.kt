/*
 * Plugs PendingMessageId's constructor and token getter into StringIdSerializer as its two string
 * conversions.
 */
package fm.here.api.serializer

import fm.here.api.features.chat.data.PendingMessageId

class PendingMessageIdSerializer : StringIdSerializer<PendingMessageId>(
	descriptorName = "PendingMessageIdSerializer",
	stringToId = ::PendingMessageId,
	idToString = PendingMessageId::token,
)
