/*
 * Navigation destination for the feature flags screen, made parcelable as a stateless singleton.
 */
package fm.here.advanced.features.config

import android.os.Parcel
import android.os.Parcelable
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation

object FeatureFlagsScreen : Destination(Orientation.PortraitOrLandscape) {
    @JvmField
    val CREATOR: Parcelable.Creator<FeatureFlagsScreen> = Creator()

    class Creator : Parcelable.Creator<FeatureFlagsScreen> {
        override fun createFromParcel(parcel: Parcel): FeatureFlagsScreen {
            // Consumes the marker int written by writeToParcel so the parcel stays aligned, then
            // returns the same object, keeping singleton identity after restore.
            parcel.readInt()
            return FeatureFlagsScreen
        }

        override fun newArray(size: Int): Array<FeatureFlagsScreen?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }
}
