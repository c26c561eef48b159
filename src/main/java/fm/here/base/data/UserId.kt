/*
 * Wraps a user token string so it can travel through Android Parcels, written and read back as a
 * single string.
 */
package fm.here.base.data

import android.os.Parcel
import android.os.Parcelable

@JvmInline
value class UserId(val token: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(token)
    }

    class Creator : Parcelable.Creator<UserId> {
        /**
         * Throws if the parcel holds a null string where writeToParcel put the token.
         */
        override fun createFromParcel(parcel: Parcel): UserId = UserId(parcel.readString()!!)
        override fun newArray(size: Int): Array<UserId?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserId> = Creator()

        val EMPTY = UserId("")
    }

    override fun toString(): String {
        return "UserId($token)"
    }
}
