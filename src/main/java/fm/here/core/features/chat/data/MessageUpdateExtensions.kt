/*
 * Maps the API's updatable chat message data to a core MessageUpdate, converting each nullable
 * field only when present and grouping the colour and font fields into one MessageStyle.
 */
package fm.here.core.features.chat.data

import fm.here.api.features.chat.data.ChatMessageUpdatableData
import fm.here.core.data.MessageStyle
import fm.here.core.data.toCore

internal fun ChatMessageUpdatableData.toCore(): MessageUpdate {
    // The same message value fills both message and text, and any absent field stays null.
    return MessageUpdate(
        message = message,
        text = message,
        style = MessageStyle(
            background = messageColor?.toCore(),
            content = fontColor?.toCore(),
            fontFamily = fontFamily,
            fontSize = fontSize?.toCore()
        ),
        linkSummary = linkSummary?.toCore(),
        imageUrl = imageUrl?.toCore(),
        storagePath = storagePath?.toCore(),
        url = url?.toCore(),
        reactions = reactions?.toCore()
    )
}
