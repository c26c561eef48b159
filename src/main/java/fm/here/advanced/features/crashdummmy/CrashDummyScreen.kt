/*
 * Describes the crash-dummy destination, which may show in portrait or landscape, and parcels it
 * as a singleton.
 */
package fm.here.advanced.features.crashdummmy

import android.os.Parcel
import android.os.Parcelable

import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation

public object CrashDummyScreen : Destination(orientation = Orientation.PortraitOrLandscape) {
  public override fun describeContents(): Int = 0

  public override fun writeToParcel(dest: Parcel, flags: Int) {
    // Writes one int that createFromParcel reads back and ignores, so restoring always yields the
    // same object.
    dest.writeInt(1)
  }

  @JvmField
  public val CREATOR: Parcelable.Creator<CrashDummyScreen> = object : Parcelable.Creator<CrashDummyScreen> {
    public override fun createFromParcel(parcel: Parcel): CrashDummyScreen {
      parcel.readInt()
      return CrashDummyScreen
    }

    public override fun newArray(size: Int): Array<CrashDummyScreen?> = arrayOfNulls(size)
  }
}
