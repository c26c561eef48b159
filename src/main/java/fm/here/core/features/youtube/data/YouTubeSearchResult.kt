/*
 * Carries a chosen video's id and title tied to a board element as a Parcelable, where
 * writeToParcel and Creator.createFromParcel must agree on field order.
 */
package fm.here.core.features.youtube.data

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.BoardElementId

data class YouTubeSearchResult(
    val roomElementId: BoardElementId,
    val videoId: String,
    val videoTitle: String,
) : Parcelable {

    public override fun describeContents(): Int = 0

    public override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // Write order is element id, then video id, then title, and createFromParcel reads them
        // back in exactly this order.
        roomElementId.writeToParcel(dest, flags)
        dest.writeString(videoId)
        dest.writeString(videoTitle)
    }

    public class Creator : Parcelable.Creator<YouTubeSearchResult> {

        public override fun createFromParcel(parcel: Parcel): YouTubeSearchResult {
            return YouTubeSearchResult(
                roomElementId = BoardElementId.CREATOR.createFromParcel(parcel),
                videoId = parcel.readString()!!,
                videoTitle = parcel.readString()!!,
            )
        }

        public override fun newArray(size: Int): Array<YouTubeSearchResult?> {
            return arrayOfNulls(size)
        }
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<YouTubeSearchResult> = Creator()
    }
}
