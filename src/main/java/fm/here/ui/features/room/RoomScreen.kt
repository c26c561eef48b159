/*
 * Describes a navigation destination that opens a room by its board id, carries a bouncer stamp
 * and allows portrait or landscape. Its Parcelable code is written by hand: writeToParcel writes
 * the id and then the stamp, and CREATOR reads them back in that same order, so the two must
 * change together.
 */
package fm.here.ui.features.room

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.BoardId
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.Orientation
import kotlinx.parcelize.parcelableCreator

data class RoomScreen(
    val roomId: BoardId,
    val bouncerStamp: RoomBouncerScreen.Stamp,
) : Destination(Orientation.PortraitOrLandscape) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomScreen> = object : Parcelable.Creator<RoomScreen> {
            override fun createFromParcel(parcel: Parcel): RoomScreen {
                return RoomScreen(
                    roomId = parcel.readParcelable<BoardId>(RoomScreen::class.java.classLoader)!!,
                    bouncerStamp = parcelableCreator<RoomBouncerScreen.Stamp>().createFromParcel(parcel),
                )
            }

            override fun newArray(size: Int): Array<RoomScreen?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(roomId, flags)
        bouncerStamp.writeToParcel(dest, flags)
    }
}
