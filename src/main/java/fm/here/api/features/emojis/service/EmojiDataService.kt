/*
 * Contract for loading the emoji data set as a Result.
 */
package fm.here.api.features.emojis.service

import fm.here.api.features.emojis.data.EmojiDataSet

interface EmojiDataService {

    suspend fun getEmojis(): Result<EmojiDataSet>
}
