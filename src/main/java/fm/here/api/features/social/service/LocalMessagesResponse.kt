/*
 * Serializable reply carrying a chat's messages, plus optional members, group and background.
 */
package fm.here.api.features.social.service

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding.
 */
@Serializable
class LocalMessagesResponse(
    val success: Boolean,
    val chatId: String,
    val messages: List<LocalMessageDto>,
    val hasMore: Boolean = false,
    val members: List<LocalPersonDto> = emptyList(),
    val group: LocalChatGroupDto? = null,
    val backgroundUrl: String? = null
)
