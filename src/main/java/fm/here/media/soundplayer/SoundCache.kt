/*
 * Downloads a URI's content with OkHttp into the app cache directory and returns the file, or
 * returns a file already cached under the URI's hash. Concurrent calls for one URI share a single
 * download: the first caller registers its job and the others join it, then check whether the file
 * exists. Data is written to a temp file and renamed, so the cached name only appears after
 * writing ends.
 */
package fm.here.media.soundplayer

import android.content.Context
import android.net.Uri

import fm.here.base.util.toSha256HexLower

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineStart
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
    /**
     * Maps each URI to the job downloading it. It is only touched inside synchronized on the map,
     * and each entry is removed when its job completes.
     */
    private val activeDownloads = mutableMapOf<Uri, Job>()
    private val soundCacheDir by lazy { File(context.cacheDir, SOUND_CACHE_DIR).also { it.mkdirs() }  }

    suspend fun getOrCache(uri: Uri): File? = withContext(ioDispatcher) {
        val hash = uri.toString().toSha256HexLower(SOUND_CACHE_DIR)
        val file = File(soundCacheDir, hash)

        // Wait for a download of the same uri that is already running
        val downloadJob = synchronized(activeDownloads) { activeDownloads[uri] }
        // Waiting here lets the existence check below see the file from a concurrent download.
        downloadJob?.join()

        if (file.exists()) {
            return@withContext file
        }

        withContext(ioDispatcher) {
            // LAZY keeps the request from starting unless this caller becomes the registered
            // downloader. The await below starts it.
            val downloadDeferred = async(start = CoroutineStart.LAZY) {
                okHttpClient.newCall(Request.Builder().url(uri.toString()).build())
                    .execute().use { response ->
                val source = response.body?.source()
                // With no response body or an error status nothing is written and the caller gets null.
                if (!response.isSuccessful || source == null) {
                    return@async null
                }
                val tempFile = File.createTempFile(hash, ".tmp", soundCacheDir)
                try {
                    tempFile.sink().buffer().use { sink ->
                        sink.writeAll(source)
                    }
                    if (!tempFile.renameTo(file)) {
                        return@async null
                    }
                } finally {
                    tempFile.delete()
                }
                file
                    }
            }

            // Checking and registering under one lock allows one registered deferred per URI. For
            // example, a second caller gets the first caller's job back, cancels its own unstarted
            // deferred, and waits.
            val running = synchronized(activeDownloads) {
                if (file.exists()) {
                    downloadDeferred
                } else {
                    activeDownloads[uri].also { if (it == null) activeDownloads[uri] = downloadDeferred }
                }
            }
            if (running != null) {
                downloadDeferred.cancel()
                running.join()
                return@withContext file.takeIf { it.exists() }
            }
            downloadDeferred.invokeOnCompletion {
                synchronized(activeDownloads) { activeDownloads.remove(uri) }
            }
            downloadDeferred.await()
        }
    }

    companion object {
        private const val SOUND_CACHE_DIR = "sound_cache"
    }
}
