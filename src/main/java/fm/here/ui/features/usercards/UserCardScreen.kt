/*
 * Navigation destination carrying one board id, which writeToParcel stores as a nested Parcelable
 * and CREATOR reads back in the same order.
 */
package fm.here.ui.features.usercards

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.BoardId
import fm.here.uicore.navigation.Destination

data class UserCardScreen(val cardId: BoardId) : Destination() {
    companion object CREATOR : Parcelable.Creator<UserCardScreen> {
        override fun createFromParcel(parcel: Parcel) =
            UserCardScreen(parcel.readParcelable(UserCardScreen::class.java.classLoader)!!)

        override fun newArray(size: Int) = arrayOfNulls<UserCardScreen?>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(cardId, flags)
    }
}
