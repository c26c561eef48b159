/*
 * Wraps a float measure in an inline value class that is ordered by its float and written to a
 * Parcel as one float.
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable

@JvmInline
value class Bp(val value: Float) : Parcelable, Comparable<Bp> {
    /**
     * Uses Float.compareTo, so NaN sorts above every number and -0 sorts below 0.
     */
    override fun compareTo(other: Bp) = value.compareTo(other.value)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(value)
    }

    @Suppress("unused")
    companion object {
        val Zero = 0f.bp

        @JvmField
        val CREATOR = object : Parcelable.Creator<Bp> {
            override fun createFromParcel(parcel: Parcel) = Bp(parcel.readFloat())
            override fun newArray(size: Int) = arrayOfNulls<Bp>(size)
        }
    }

    override fun toString(): String = "$value.bp"
}
