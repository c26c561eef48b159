/*
 * Models an image or video from device storage with a shared uri, name and pixel size; only videos
 * add a duration, and the sealed type lets a when cover both cases.
 */
package fm.here.api.features.gallery.data

import android.net.Uri
import kotlin.time.Duration

sealed interface LocalMedia {
    val uri: Uri
    val name: String
    val width: Int
    val height: Int

    data class LocalImage(
        override val uri: Uri,
        override val name: String,
        override val width: Int,
        override val height: Int,
    ): LocalMedia

    data class LocalVideo(
        override val uri: Uri,
        override val name: String,
        override val width: Int,
        override val height: Int,
        val duration: Duration
    ): LocalMedia
}
