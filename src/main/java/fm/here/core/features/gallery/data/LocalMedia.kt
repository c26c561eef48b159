/*
 * Defines the core model for a picked gallery image or video as a sealed Parcelable type, so items
 * can travel in Bundles or Intents. Both variants share uri, name, width and height.
 */
package fm.here.core.features.gallery.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import fm.here.core.parceler.DurationParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith
import kotlin.time.Duration

sealed interface LocalMedia : Parcelable {
    val uri: Uri
    val name: String
    val width: Int
    val height: Int

    @Parcelize
    data class LocalImage(
        override val uri: Uri,
        override val name: String,
        override val width: Int,
        override val height: Int,
    ) : LocalMedia

    /**
     * The duration field is written and read through DurationParceler instead of the default
     * Parcelize handling.
     */
    @Parcelize
    data class LocalVideo(
        override val uri: Uri,
        override val name: String,
        override val width: Int,
        override val height: Int,
        val duration: @WriteWith<DurationParceler> Duration,
    ) : LocalMedia
}
