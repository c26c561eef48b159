/*
 * Gives media player web views a default video poster that is a single transparent pixel, so
 * nothing visible shows before playback.
 */
package fm.here.ui.features.room.mediaplayer

import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.WebChromeClient

internal class MediaPlayerWebChromeClient : WebChromeClient() {

    /**
     * Built lazily once per client and returned on every call.
     */
    private val videoPosterBitmap : Bitmap by lazy {
        Bitmap.createBitmap(intArrayOf(Color.TRANSPARENT), 1, 1, Bitmap.Config.ALPHA_8)
    }

    override fun getDefaultVideoPoster(): Bitmap = videoPosterBitmap
}
