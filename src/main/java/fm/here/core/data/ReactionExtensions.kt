/*
 * Converts reactions in both directions between the API model and the core Reaction model, and
 * checks a core reaction against a ReactionOption. Inbound conversion keeps unmappable entries as
 * Reaction.Unknown, while outbound conversion drops them.
 */
package fm.here.core.data

import fm.here.base.data.radians
import kotlinx.collections.immutable.PersistentList
import fm.here.api.data.Reaction as ApiReaction

/**
 * A null list becomes an empty list; otherwise each entry maps one to one, so the size is kept.
 */
fun List<ApiReaction>?.toCore(): PersistentList<Reaction> = this
    ?.map { it.toCore() }
    ?.toImmutableList()
    ?: emptyImmutableList()

fun ApiReaction.toCore(): Reaction {
    // A missing creator id or name turns the whole entry into Unknown, even if it has content.
    val creatorId = creatorId ?: return Reaction.Unknown
    val creatorName = creatorName ?: return Reaction.Unknown

    // A custom emote takes precedence over a plain emoji.
    customEmoji?.toCore()?.let { return Reaction.Custom(creatorId, creatorName, it, position?.toCore()) }
    // Example: an entry with both customEmoji and emoji yields Custom and the emoji is lost; an
    // entry with neither yields Unknown.
    emoji?.let { return Reaction.Emoji(creatorId, creatorName, it.toCore(), position?.toCore()) }

    return Reaction.Unknown
}

fun ApiReaction.Position.toCore(): Reaction.Position {
    return Reaction.Position(
        xFraction = xFraction,
        yFraction = yFraction,
        angle = angleRadians.radians,
        scale = scale,
    )
}

/**
 * Example: three API reactions, one lacking creatorName, become three core entries including an
 * Unknown, and then only two API reactions here.
 */
fun List<Reaction>.toApi(): List<ApiReaction> = mapNotNull { it.toApi() }

fun Reaction.toApi(): ApiReaction? = when (this) {
    is Reaction.Custom -> ApiReaction(
        creatorId = creatorId,
        creatorName = creatorName,
        customEmoji = imageUrl.toApi(),
        position = position?.toApi()
    )

    is Reaction.Emoji -> ApiReaction(
        creatorId = creatorId,
        creatorName = creatorName,
        emoji = emoji.toApi(),
        position = position?.toApi()
    )

    Reaction.Unknown -> null
}

fun Reaction.Position.toApi(): ApiReaction.Position {
    return ApiReaction.Position(
        xFraction = xFraction,
        yFraction = yFraction,
        angleRadians = angle.radians,
        scale = scale,
    )
}

/**
 * Emoji matches only an EmojiOption with an equal emoji, and Custom only an EmoteOption whose
 * emote url equals imageUrl; Unknown and mixed kinds give false.
 */
fun Reaction.isSameAs(reactionOption: ReactionOption): Boolean {
    return when {
        this is Reaction.Emoji && reactionOption is ReactionOption.EmojiOption -> {
            this.emoji == reactionOption.emoji
        }

        this is Reaction.Custom && reactionOption is ReactionOption.EmoteOption -> {
            this.imageUrl == reactionOption.emote.url
        }

        else -> false
    }
}
