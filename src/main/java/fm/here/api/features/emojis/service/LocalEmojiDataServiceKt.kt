@file:JvmName("LocalEmojiDataServiceKt")

package fm.here.api.features.emojis.service

import android.content.res.Resources
import fm.here.api.features.emojis.data.EmojiDataSet
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json

/**
 * Loads the bundled emoji data through [LocalEmojiDataService].
 *
 * @param resources Used to open the `emojis` raw resource.
 * @return The decoded [EmojiDataSet], or the failure if reading or decoding fails.
 */
suspend fun loadBundledEmojis(resources: Resources): Result<EmojiDataSet> =
    LocalEmojiDataService(
        resources = resources,
        ioDispatcher = Dispatchers.IO,
        json = Json { ignoreUnknownKeys = true },
    ).getEmojis()
