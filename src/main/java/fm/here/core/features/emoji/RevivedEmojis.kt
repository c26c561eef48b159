/*
 * Loads the bundled emoji set and converts a successful result to core types; an exception thrown
 * during conversion propagates instead of becoming a failed Result.
 */
package fm.here.core.features.emoji

import android.content.res.Resources

import fm.here.api.features.emojis.service.loadBundledEmojis
import fm.here.core.features.emoji.data.EmojiDataSet
import fm.here.core.features.emoji.data.toCore

suspend fun loadRevivedEmojis(resources: Resources): Result<EmojiDataSet> {
    return loadBundledEmojis(resources).map { it.toCore() }
}
