/*
 * Decoded emoji data set: a list of categories plus emoji records keyed by string id, read from
 * the serialized field named emojis.
 */
package fm.here.api.features.emojis.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmojiDataSet(
	val categories: List<EmojiCategory>,
	@SerialName("emojis")
	val emojiById: Map<String, EmojiData>,
)
