/*
 * The value handed back from ImagePickerSheet. It is either an image or a video, each carrying
 * only its Uri.
 */
package fm.here.ui.features.imagepicker

import android.net.Uri
import com.slack.circuit.runtime.screen.PopResult
import kotlinx.parcelize.Parcelize

/**
 * Result for [ImagePickerSheet].
 */
sealed interface PickedMedia : PopResult {
    val uri: Uri

    @Parcelize
    data class Image(override val uri: Uri) : PickedMedia

    @Parcelize
    data class Video(override val uri: Uri) : PickedMedia
}
