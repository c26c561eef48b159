/*
 * Pairs a chat's summary with one message for a notification.
 */
package fm.here.core.features.chat.data

data class ChatNotification(
    val chat: ChatSummary,
    val message: ChatMessage
)
