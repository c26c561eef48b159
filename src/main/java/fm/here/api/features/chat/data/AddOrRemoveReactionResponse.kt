/*
 * Serializable payload pairing a message identifier with its current list of reactions.
 */
package fm.here.api.features.chat.data

import fm.here.api.data.Reaction
import fm.here.api.serializer.MessageIdSerializer
import kotlinx.serialization.Serializable

@Serializable
public data class AddOrRemoveReactionResponse(
    @Serializable(with = MessageIdSerializer::class)
    public val messageId: MessageId,
    public val reactions: List<Reaction>
)
