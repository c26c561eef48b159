package fm.here.api.features.emojis.data

import fm.here.api.serializer.EnumSerialNameSerializer
import kotlinx.serialization.Serializable

@Serializable(with = EmojiCategoryId.Serializer::class)
enum class EmojiCategoryId {
  People,
  Nature,
  Foods,
  Activity,
  Places,
  Objects,
  Symbols,
  Flags,
  /**
   * Unknown is passed to the serializer, so removing or renaming it breaks compilation.
   */
  Unknown,
  ;

  object Serializer : EnumSerialNameSerializer<EmojiCategoryId>(EmojiCategoryId::class, Unknown)
}
