/*
 * Lists the emoji categories with the lowercase names they carry in serialized form. Encoding and
 * decoding go through a nested serializer built on EmojiSerialNameSerializer's base, given this
 * enum's class and the Unknown entry.
 */
package fm.here.api.features.emojis.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = EmojiCategoryId.Serializer::class)
enum class EmojiCategoryId {
  @SerialName("people") People,
  @SerialName("nature") Nature,
  @SerialName("foods") Foods,
  @SerialName("activity") Activity,
  @SerialName("places") Places,
  @SerialName("objects") Objects,
  @SerialName("symbols") Symbols,
  @SerialName("flags") Flags,
  Unknown,
  ;

  object Serializer : EnumSerialNameSerializer<EmojiCategoryId>(EmojiCategoryId::class, Unknown)
}
