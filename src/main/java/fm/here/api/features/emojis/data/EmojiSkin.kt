/*
 * Pairs a native Emoji, decoded through the custom EmojiSerializer rather than the default, with
 * its unified string.
 */
package fm.here.api.features.emojis.data

import fm.here.api.data.Emoji
import fm.here.api.serializer.EmojiSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmojiSkin(
	@Serializable(EmojiSerializer::class)
	@SerialName("native")
	val native: Emoji,
	val unified: String,
)
