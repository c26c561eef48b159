/*
 * Navigation destination for the image cache screen in either orientation, parcelled as one marker
 * int.
 */
package fm.here.advanced.features.imagecache

import android.os.Parcel
import android.os.Parcelable
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation

object ImageCacheScreen : Destination(Orientation.PortraitOrLandscape) {

    @JvmField
    val CREATOR = object : Parcelable.Creator<ImageCacheScreen> {
        override fun createFromParcel(source: Parcel): ImageCacheScreen {
            // Reads back the int that writeToParcel writes, keeping the parcel position aligned;
            // it returns the singleton itself, so identity survives parcelling.
            source.readInt()
            return ImageCacheScreen
        }
        override fun newArray(size: Int): Array<ImageCacheScreen?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
