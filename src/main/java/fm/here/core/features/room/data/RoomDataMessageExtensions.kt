/*
 * Converts between API data-channel messages, which can carry several events, and core messages,
 * which hold one event each.
 */
package fm.here.core.features.room.data

import fm.here.api.features.room.data.DataChannelMessage
import fm.here.base.data.UserId

/**
 * Each element of data becomes its own message with the same sender; an empty data list gives an
 * empty result.
 */
fun DataChannelMessage.toCore(): List<RoomDataMessage> {
    return data.map {
        RoomDataMessage(
                senderId = UserId(senderId),
                event = it.toCore()
        )
    }
}

/**
 * Always wraps the one event in a single-element list.
 */
fun RoomDataMessage.toApi(): DataChannelMessage {
    return DataChannelMessage(
            senderId = senderId.token,
            data = listOf(event.toApi())
    )
}
