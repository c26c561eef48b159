/*
 * Registers the media components in a Koin module: players, the video editor, recorder,
 * downloader, and a sound cache with its player. Singletons are shared across lookups, while
 * factories build a new instance on each request. The video editor receives its media Uri as a
 * lookup parameter.
 */
package fm.here.media.koin

import android.app.DownloadManager
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.core.content.ContextCompat
import fm.here.media.downloader.MediaDownloader
import fm.here.media.mediaplayer.AudioPlayer
import fm.here.media.mediaplayer.VideoPlayer
import fm.here.media.recorder.AudioRecorder
import fm.here.media.soundplayer.SoundCache
import fm.here.media.soundplayer.SoundPlayer
import fm.here.media.videoeditor.VideoEditor
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

public val MediaCoreModule: Module = module {
    includes(ExoPlayerModule)
    factory { (mediaUri: Uri) ->
        VideoEditor(get(), Dispatchers.Default, Dispatchers.Main, mediaUri)
    }
    factory { AudioPlayer(get()) }
    factory { VideoPlayer(get()) }

    // Takes the client qualified by SoundPlayer, so the sound cache uses its own client rather
    // than the shared one.
    single { SoundCache(get(), get(named<SoundPlayer>()), Dispatchers.IO) }
    single { SoundPlayer(get(), get(), get()) }
    factory { AudioRecorder(get(), get(), Dispatchers.IO) }

    // Own OkHttpClient instance for the sound cache, derived from the shared client
    single(named<SoundPlayer>()) { get<OkHttpClient>().newBuilder().build() }
    // A null client means no scan callbacks are delivered.
    single { MediaScannerConnection(get(), null) }
    single {
        MediaDownloader(
            context = get(),
            coroutineScope = get(),
            downloadManager = get(),
            ioDispatcher = Dispatchers.IO,
            mediaScannerConnection = get(),
        )
    }.onClose { it?.close() }
    // Throws IllegalStateException if the system returns no DownloadManager.
    single { checkNotNull(ContextCompat.getSystemService(get<Context>(), DownloadManager::class.java)) }
}
