/*
 * Models a navigation destination shown as a bottom modal sheet that carries no data. Writing it
 * to a Parcel stores a single int marker, and reading it back consumes that int and returns the
 * same singleton object.
 */
package fm.here.ui.features.contacts

import android.os.Parcel
import android.os.Parcelable
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination

public data object InviteContactsSheet : Destination(ModalSheetOrigin.Bottom) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int = 0

    public class Creator : Parcelable.Creator<InviteContactsSheet> {
        override fun createFromParcel(parcel: Parcel): InviteContactsSheet {
            // Reads the marker so the parcel position stays aligned with what writeToParcel wrote;
            // its value is not checked.
            parcel.readInt()
            return InviteContactsSheet
        }

        override fun newArray(size: Int): Array<InviteContactsSheet?> = arrayOfNulls(size)
    }

    @JvmField
    public val CREATOR: Parcelable.Creator<InviteContactsSheet> = Creator()
}
