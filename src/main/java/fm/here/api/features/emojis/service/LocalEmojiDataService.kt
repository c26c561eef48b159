package fm.here.api.features.emojis.service

import android.content.res.Resources
import fm.here.api.R
import fm.here.api.features.emojis.data.EmojiDataSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

/**
 * Serves the bundled emoji data from the `emojis` raw resource.
 *
 * @property resources Used to open the `emojis` raw resource.
 * @property ioDispatcher Used to read and decode the resource.
 * @property json Decoder for [EmojiDataSet].
 */
class LocalEmojiDataService(
    private val resources: Resources,
    private val ioDispatcher: CoroutineDispatcher,
    private val json: Json,
) : EmojiDataService {

    // A timeout is reported as a failure, any other cancellation is rethrown.
    override suspend fun getEmojis(): Result<EmojiDataSet> = try {
        Result.success(
            withContext(ioDispatcher) {
                resources.openRawResource(R.raw.emojis).buffered().use { stream ->
                    json.decodeFromStream<EmojiDataSet>(stream)
                }
            }
        )
    } catch (e: TimeoutCancellationException) {
        // This catch must stay above the CancellationException one, since
        // TimeoutCancellationException is a subclass and would otherwise be rethrown.
        Result.failure(e)
    } catch (e: CancellationException) {
        // Rethrowing lets cancellation of the calling coroutine propagate instead of becoming a
        // failed Result.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
