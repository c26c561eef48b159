package fm.here.core.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ImageData(
    /**
     * Whether this image is still processing.
     */
    val isProcessing: Boolean,
    /**
     * The original image.
     */
    val original: Url?,
    /**
     * A thumbnail version of [original].
     */
    val thumbnail: Url?,
) : Parcelable {
    companion object {
        /**
         * Placeholder with no image and nothing processing; both URLs are null.
         */
        val EMPTY = ImageData(
            isProcessing = false,
            original = null,
            thumbnail = null
        )
    }
}
