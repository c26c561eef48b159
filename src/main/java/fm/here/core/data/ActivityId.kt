/*
 * Wraps an activity token in a value class that is written to a Parcel as one string and prints
 * with a labelled toString.
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable

@JvmInline
value class ActivityId(val token: String) : Parcelable {
    companion object {
        val EMPTY = ActivityId("")

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityId> {
            // The token is non-nullable, so a null string at this parcel position throws here.
            override fun createFromParcel(parcel: Parcel) = ActivityId(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ActivityId>(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(token)

    override fun toString() = "ActivityId($token)"
}
