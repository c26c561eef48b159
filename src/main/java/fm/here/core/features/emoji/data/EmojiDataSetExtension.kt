/*
 * Converts API emoji types into core types, dropping data the core model cannot use. The set
 * conversion first converts and filters the id map. It then rebuilds each category by looking up
 * its ids in that filtered map, so categories never reference an emoji missing from emojiById.
 */
package fm.here.core.features.emoji.data

import fm.here.api.features.emojis.data.EmojiCategoryId as ApiEmojiCategoryId
import fm.here.api.features.emojis.data.EmojiData as ApiEmojiData
import fm.here.api.features.emojis.data.EmojiDataSet as ApiEmojiDataSet
import fm.here.api.features.emojis.data.EmojiSkin as ApiEmojiSkin

import fm.here.core.data.toCore
import fm.here.core.data.toImmutableList
import fm.here.core.data.toImmutableMap

import kotlinx.collections.immutable.ImmutableMap

/**
 * Example: map {a: one skin, b: no skins} with People ids [b, a, c] yields map {a} and People [a].
 * Remaining ids keep their order, and duplicate ids are not removed.
 */
fun ApiEmojiDataSet.toCore(): EmojiDataSet {
    // Emojis without any skin are dropped, and categories only keep ids that remain.
    val emojis: ImmutableMap<String, EmojiData> = emojiById
        .mapValues { (_, value) -> value.toCore() }
        .filterValues { it.skins.isNotEmpty() }
        .toImmutableMap()
    return EmojiDataSet(
        categories = categories.map { category ->
            EmojiCategory(
                id = category.id.toCore(),
                emojis = category.emojiIds.mapNotNull { emojis[it] }.toImmutableList(),
            )
        }.toImmutableList(),
        emojiById = emojis,
    )
}

private fun ApiEmojiCategoryId.toCore(): EmojiCategoryId {
    return when (this) {
        ApiEmojiCategoryId.People -> EmojiCategoryId.People
        ApiEmojiCategoryId.Nature -> EmojiCategoryId.Nature
        ApiEmojiCategoryId.Foods -> EmojiCategoryId.Foods
        ApiEmojiCategoryId.Activity -> EmojiCategoryId.Activity
        ApiEmojiCategoryId.Places -> EmojiCategoryId.Places
        ApiEmojiCategoryId.Objects -> EmojiCategoryId.Objects
        ApiEmojiCategoryId.Symbols -> EmojiCategoryId.Symbols
        ApiEmojiCategoryId.Flags -> EmojiCategoryId.Flags
        // A single Unknown category makes the whole set conversion throw rather than skipping that
        // category.
        ApiEmojiCategoryId.Unknown -> throw IllegalArgumentException("unknown not allowed")
    }
}

/**
 * Skins are converted in order; an emoji with no skins is still returned here and is filtered only
 * by the set conversion.
 */
fun ApiEmojiData.toCore(): EmojiData {
    return EmojiData(
        id = id,
        name = name,
        keywords = keywords.toImmutableList(),
        skins = skins.map { it.toCore() }.toImmutableList(),
    )
}

fun ApiEmojiSkin.toCore(): EmojiSkin {
    return EmojiSkin(
        native = native.toCore(),
        unified = unified,
    )
}
