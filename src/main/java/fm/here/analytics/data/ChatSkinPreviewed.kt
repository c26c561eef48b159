/*
 * Holds one chat's id, member counts, category and two nullable names as a serializable record.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name replaces the class name wherever kotlinx.serialization writes a polymorphic type
 * discriminator.
 */
@Serializable
@SerialName("Chat Edit - Skin Preview")
data class ChatSkinPreviewed(
    val chatId: String,
    val memberCount: Int,
    val onlineMemberCount: Int,
    val category: String,
    val name: String?,
    val oldName: String?,
)
