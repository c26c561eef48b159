/*
 * Converts emoji and reaction data between the API and core models. Single emoji and lists convert
 * both ways, while maps and reaction options convert only into core. Missing lists or maps become
 * empty immutable collections.
 */
package fm.here.core.data

import fm.here.core.features.emoji.data.Emote
import fm.here.core.features.emoji.data.EmoteType
import fm.here.core.features.emoji.data.toCore
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

fun Emoji.toApi(): fm.here.api.data.Emoji = fm.here.api.data.Emoji(value = value)

fun fm.here.api.data.Emoji.toCore(): Emoji = Emoji(value = value)

fun List<Emoji>.toApi(): List<fm.here.api.data.Emoji> {
  return map { it.toApi() }
}

fun List<fm.here.api.data.Emoji>?.toCore(): PersistentList<Emoji> {
  return orEmpty().map { it.toCore() }.toImmutableList()
}

/**
 * Each key is cut to its first character, so an empty key throws. When keys share a first
 * character, such as "ab" and "ac", only the last entry is kept.
 */
fun Map<String, fm.here.api.data.Emoji>?.toCore(): PersistentMap<Char, Emoji> {
  return orEmpty().entries
    .associateBy(
      keySelector = { it.key.first() },
      valueTransform = { it.value.toCore() }
    )
    .toImmutableMap()
}

/**
 * Emoji takes precedence when both emoji and url are set; when neither is set, the option becomes
 * null.
 */
fun fm.here.api.data.ReactionOption.toCore(): ReactionOption? {
  return when {
    emoji != null -> {
      ReactionOption(emoji = emoji!!.toCore())
    }
    url != null -> {
      ReactionOption(
        emote = Emote(
          url = checkNotNull(url!!.toCore()),
          type = type?.toCore() ?: EmoteType.Unknown,
          stickerPackId = stickerPackId?.toCore()
        )
      )
    }
    else -> null
  }
}
