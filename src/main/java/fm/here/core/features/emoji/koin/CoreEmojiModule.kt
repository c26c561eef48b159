/*
 * Registers a Koin module that, inside authedScope, builds an EmojiRepository from the user's
 * token, a coroutine scope and the emoji service.
 */
package fm.here.core.features.emoji.koin

import fm.here.api.features.emojis.service.EmojiService
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.core.features.emoji.EmojiRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

val CoreEmojiModule = module {
    authedScope {
        // scoped gives one shared EmojiRepository per scope instance, not a new one per lookup.
        scoped {
            // UserId, CoroutineScope and EmojiService must be resolvable from this scope, or
            // creating the repository fails.
            EmojiRepository(
                userId = get<UserId>().token,
                coroutineScope = get<CoroutineScope>(),
                emojiService = get<EmojiService>(),
            )
        }
    }
}
