/*
 * Describes the overlay destination that opens the media viewer, and how it and its image or video
 * source are written to and read back from an Android Parcel. Each type writes only its one
 * parcelable field, and its CREATOR reads that field back with readParcelable, so the write and
 * read sides must stay matched. The helper functions at the end wrap a string in Url and return
 * the finished destination.
 */
package fm.here.ui.features.mediaviewer

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.Url
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentationInfo

public data class MediaViewerOverlay(
  public val source: MediaViewerSource
) : Destination(PresentationInfo.Overlay) {
  public sealed interface MediaViewerSource : Parcelable {
    public data class Image(
      public val url: Url
    ) : MediaViewerSource {
      override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(url, flags)
      }

      override fun describeContents(): Int = 0

      public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
          // The !! turns a null read into a NullPointerException, so a parcel without the url
          // fails at restore instead of producing an Image with no url.
          override fun createFromParcel(parcel: Parcel): Image = Image(parcel.readParcelable<Url>(Image::class.java.classLoader)!!)

          override fun newArray(size: Int): Array<Image?> = kotlin.arrayOfNulls(size)
        }
      }
    }

    public data class Video(
      public val url: Url
    ) : MediaViewerSource {
      override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(url, flags)
      }

      override fun describeContents(): Int = 0

      public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
          override fun createFromParcel(parcel: Parcel): Video = Video(parcel.readParcelable<Url>(Video::class.java.classLoader)!!)

          override fun newArray(size: Int): Array<Video?> = kotlin.arrayOfNulls(size)
        }
      }
    }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(source, flags)
  }

  override fun describeContents(): Int = 0

  public companion object {
    @JvmField
    public val CREATOR: Parcelable.Creator<MediaViewerOverlay> = object : Parcelable.Creator<MediaViewerOverlay> {
      // writeParcelable records the concrete class, so this single read restores either an Image
      // or a Video through that subclass's CREATOR.
      override fun createFromParcel(parcel: Parcel): MediaViewerOverlay =
          MediaViewerOverlay(parcel.readParcelable<MediaViewerSource>(MediaViewerOverlay::class.java.classLoader)!!)

      override fun newArray(size: Int): Array<MediaViewerOverlay?> = kotlin.arrayOfNulls(size)
    }
  }
}

// -- Per-source media viewer sugar -------------------------------------------

public fun VideoViewer(url: String): Destination = MediaViewerOverlay(
  source = MediaViewerOverlay.MediaViewerSource.Video(Url(url)),
)

/**
 * This works like VideoViewer, but the string becomes an Image source instead.
 */
public fun ImageViewer(url: String): Destination = MediaViewerOverlay(
  source = MediaViewerOverlay.MediaViewerSource.Image(Url(url)),
)
