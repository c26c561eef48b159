package fm.here.core.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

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

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val ImageData.Companion.CREATOR: Parcelable.Creator<ImageData> get() = parcelableCreator()
