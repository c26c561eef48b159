/*
 * Holds a video's publish time, three thumbnail URLs, id and title as a Parcelable. writeToParcel
 * and Creator.createFromParcel mirror each other field for field: the Instant goes through
 * InstantParceler and each HttpsUrl through its own parcel methods. Adding or reordering a field
 * means changing both in step.
 */
package fm.here.core.features.youtube.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.HttpsUrl
import fm.here.core.parceler.InstantParceler
import kotlinx.datetime.Instant

data class YouTubeVideoItem(
    val publishedAt: Instant,
    val thumbnailHigh: HttpsUrl,
    val thumbnailLow: HttpsUrl,
    val thumbnailMedium: HttpsUrl,
    val videoId: String,
    val videoTitle: String,
) : Parcelable {

    public override fun describeContents(): Int = 0

    public override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // InstantParceler's write is an extension on Instant, so it is only reachable inside
        // with(InstantParceler).
        with(InstantParceler) { publishedAt.write(dest, flags) }
        thumbnailHigh.writeToParcel(dest, flags)
        thumbnailLow.writeToParcel(dest, flags)
        thumbnailMedium.writeToParcel(dest, flags)
        dest.writeString(videoId)
        dest.writeString(videoTitle)
    }

    public class Creator : Parcelable.Creator<YouTubeVideoItem> {

        public override fun createFromParcel(parcel: Parcel): YouTubeVideoItem {
            return YouTubeVideoItem(
                publishedAt = InstantParceler.create(parcel)!!,
                thumbnailHigh = HttpsUrl.CREATOR.createFromParcel(parcel),
                thumbnailLow = HttpsUrl.CREATOR.createFromParcel(parcel),
                thumbnailMedium = HttpsUrl.CREATOR.createFromParcel(parcel),
                videoId = parcel.readString()!!,
                videoTitle = parcel.readString()!!,
            )
        }

        public override fun newArray(size: Int): Array<YouTubeVideoItem?> {
            return arrayOfNulls(size)
        }
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<YouTubeVideoItem> = Creator()
    }
}
