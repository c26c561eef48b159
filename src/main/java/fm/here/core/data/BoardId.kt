/*
 * Wraps a board token in a parcelable value class that is written to a Parcel as one string and
 * printed as BoardId(token).
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable

@JvmInline
value class BoardId(val token: String) : Parcelable {
    companion object {
        val EMPTY = BoardId("")

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<BoardId> {
            // Reads the single string that writeToParcel wrote; a null there throws because the
            // token is non-nullable.
            override fun createFromParcel(parcel: Parcel) = BoardId(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<BoardId>(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(token)

    override fun toString() = "BoardId($token)"
}
