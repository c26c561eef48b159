/*
 * Turns download-finished broadcasts into a flow of download ids: onReceive emits each id, and
 * collectors read them through observe().
 */
package fm.here.media.downloader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class DownloadCompleteReceiver : BroadcastReceiver() {

    /**
     * Replay of one gives late collectors the latest id, and past ten buffered ids the oldest are
     * dropped, so tryEmit never fails.
     */
    private val completedDownloadIds = MutableSharedFlow<Long>(
        replay = 1,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun observe(): SharedFlow<Long> = completedDownloadIds

    override fun onReceive(context: Context, intent: Intent) {
        val downloadId = intent.getLongExtra(
            "extra_download_id",
            -1
        )
        // -1 is the fallback when the extra is absent, so such intents are ignored.
        if (downloadId == -1L) {
            return
        }
        completedDownloadIds.tryEmit(downloadId)
    }

}
