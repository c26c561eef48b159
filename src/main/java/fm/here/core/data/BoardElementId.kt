/*
 * Wraps a board element token in a parcelable value class, and makes RoomElementId an alias for
 * the same type.
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable

@JvmInline
value class BoardElementId(val token: String) : Parcelable {
    companion object {
        val EMPTY = BoardElementId("")

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<BoardElementId> {
            // A null string at this parcel position throws, because the token is non-nullable.
            override fun createFromParcel(parcel: Parcel) = BoardElementId(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<BoardElementId>(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(token)

    override fun toString() = "RoomElementId($token)"
}

/** Board elements are room elements; the id is the same. */
typealias RoomElementId = BoardElementId
