/*
 * Singleton navigation destination for the profile editing sheet, opened from the bottom edge. It
 * implements Parcelable by hand so that unparcelling always yields this same object.
 */
package fm.here.ui.features.profile

import android.os.Parcel
import android.os.Parcelable
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination

public object EditProfileSheet : Destination(ModalSheetOrigin.Bottom) {

  @JvmField
  public val CREATOR: Parcelable.Creator<EditProfileSheet> =
      object : Parcelable.Creator<EditProfileSheet> {
        public override fun createFromParcel(parcel: Parcel): EditProfileSheet {
          // Reads and discards the int that writeToParcel writes, so the parcel position stays in
          // step, then returns the singleton.
          parcel.readInt()
          return EditProfileSheet
        }

        public override fun newArray(size: Int): Array<EditProfileSheet?> {
          return arrayOfNulls(size)
        }
      }

  public override fun describeContents(): Int {
    return 0
  }

  public override fun writeToParcel(dest: Parcel, flags: Int) {
    // The object carries no state, so one int is enough for createFromParcel to consume.
    dest.writeInt(1)
    return
  }
}
