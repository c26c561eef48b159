/*
 * Defines one analytics event, a serializable record of a saved chat skin with member counts,
 * change count and optional style choices, where null marks an absent choice.
 */
package fm.here.analytics.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name identifies this class when serialized polymorphically, and the three font
 * properties serialize under hyphenated keys.
 */
@Serializable
@SerialName("Chat Edit - Skin Save")
data class ChatSkinSaved(
    val chatId: String,
    val memberCount: Int,
    val onlineMemberCount: Int,
    val numChanges: Int,

    val background: String?,
    val frame: String?,
    val particle: String?,
    val theme: String?,

    @SerialName("font-title") val titleFont: String?,
    @SerialName("font-section") val sectionFont: String?,
    @SerialName("font-system") val systemFont: String?,
)
