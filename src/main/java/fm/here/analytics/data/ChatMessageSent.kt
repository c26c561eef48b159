/*
 * Serializable record of a sent chat message, tagged by its serial name.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * inviteSource is encoded under the key inviteMessageSource.
 */
@Serializable
@SerialName("Chat - Send Message")
data class ChatMessageSent(
    val source: String,
    val chatId: String,
    val messageType: String,
    @SerialName("inviteMessageSource")
    val inviteSource: String?,
    val mediaSeconds: Float?,
    val memberCount: Int?,
    val onlineMemberCount: Int?,
)
