/*
 * Registers the emoji services in Koin's authenticated scope, one instance per scope: a Retrofit
 * emote client, a resource-backed emoji data service working on the IO dispatcher, and an
 * EmojiService built from both plus Firebase storage.
 */
package fm.here.api.features.emojis.koin

import android.content.res.Resources
import fm.here.api.features.FirebaseStorageService
import fm.here.api.features.emojis.service.EmojiDataService
import fm.here.api.features.emojis.service.EmojiService
import fm.here.api.features.emojis.service.EmoteRetrofitService
import fm.here.api.features.emojis.service.LocalEmojiDataService
import fm.here.base.koin.authedScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.koin.dsl.module
import retrofit2.Retrofit

val ApiEmojiModule = module {
    authedScope {
        scoped {
            val retrofit = get<Retrofit>()
            retrofit.create(EmoteRetrofitService::class.java)
        }

        scoped<EmojiDataService> {
            val res = get<Resources>()
            val dispatcher = Dispatchers.IO
            // With ignoreUnknownKeys, JSON fields that the data classes lack are skipped instead
            // of making decoding throw.
            val jsonFormat = Json { ignoreUnknownKeys = true }
            LocalEmojiDataService(res, dispatcher, jsonFormat)
        }

        scoped {
            // Each get() resolves its dependency by the parameter's type from the same scope.
            EmojiService(
                emojiDataService = get(),
                emoteRetrofitService = get(),
                firebaseStorageService = get()
            )
        }

    }
}
