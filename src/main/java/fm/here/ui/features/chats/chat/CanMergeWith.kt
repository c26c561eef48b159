package fm.here.ui.features.chats.chat

import fm.here.core.features.chat.data.ChatMessage
import kotlin.time.Duration.Companion.minutes

/** Messages from the same sender sent within five minutes of each other form one run. */
fun canMergeWith(message: ChatMessage, other: ChatMessage?): Boolean =
    other != null && message.userId != null && other.userId == message.userId &&
        (message.createdAt - other.createdAt).absoluteValue < 5.minutes
