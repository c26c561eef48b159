package fm.here.media.soundplayer

import android.content.Context
import android.net.Uri

import fm.here.base.util.toSha256HexLower

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import okio.buffer
import okio.sink

class SoundCache(
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val ioDispatcher: CoroutineContext
) {
    private val activeDownloads = mutableMapOf<Uri, Job>()
    private val soundCacheDir by lazy { File(context.cacheDir, SOUND_CACHE_DIR).also { it.mkdirs() }  }

    suspend fun getOrCache(uri: Uri): File? = withContext(ioDispatcher) {
        // The name depends only on the uri string, so one uri always maps to one cache file.
        val hash = uri.toString().toSha256HexLower(SOUND_CACHE_DIR)
        val file = File(soundCacheDir, hash)

        // Wait for a download of the same uri that is already running
        val downloadJob = activeDownloads[uri]
        // Join an in-flight download first so exists() sees its finished file.
        downloadJob?.join()

        if (file.exists()) {
            return@withContext file
        }

        withContext(ioDispatcher) {
            val downloadDeferred = async {
                val response = okHttpClient.newCall(Request.Builder().url(uri.toString()).build())
                    .execute()
                val source = response.body?.source()
                // With no response body nothing is written and the caller gets null.
                if (source == null) {
                    return@async null
                }
                file.sink().buffer().use { sink ->
                    sink.writeAll(source)
                }
                file
            }

            // Registered so concurrent callers for this uri join it; removed once it completes,
            // whether it succeeded or failed.
            activeDownloads[uri] = downloadDeferred
            downloadDeferred.invokeOnCompletion {
                activeDownloads.remove(uri)
            }
            downloadDeferred.await()
        }
    }

    companion object {
        private const val SOUND_CACHE_DIR = "sound_cache"
    }
}
