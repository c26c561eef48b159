/*
 * Models a data-channel message: the sender's id, read from the "sender" key, plus a list of
 * MessageData.
 */
package fm.here.api.features.room.data

import fm.here.api.serializer.SingleItemListSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The data list is encoded and decoded through SingleItemListSerializer instead of the default
 * list serializer.
 */
@Serializable
data class DataChannelMessage(
    @SerialName("sender")
    val senderId: String,
    @Serializable(with = SingleItemListSerializer::class)
    val data: List<MessageData>
)
