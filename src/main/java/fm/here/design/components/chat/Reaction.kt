package fm.here.design.components.chat

/**
 * A message reaction: an emoji string, a custom image URL, or Unknown.
 */
sealed interface Reaction {
    data class Emoji(val emoji:String): Reaction
    data class Custom(val imageUrl:String): Reaction
    data object Unknown: Reaction
}
