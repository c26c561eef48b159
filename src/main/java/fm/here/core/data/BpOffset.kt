/*
 * Pairs two Bp coordinates into a parcelable offset that writes x and then y as two floats.
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable

data class BpOffset(val x: Bp, val y: Bp) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        x.writeToParcel(dest, flags)
        y.writeToParcel(dest, flags)
    }

    @Suppress("unused")
    companion object {
        val Zero = BpOffset(0.bp, 0.bp)

        @JvmField
        val CREATOR = object : Parcelable.Creator<BpOffset> {
            // Kotlin evaluates arguments left to right, so x is read before y, which matches the
            // write order.
            override fun createFromParcel(parcel: Parcel) =
                BpOffset(Bp.CREATOR.createFromParcel(parcel), Bp.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int) = arrayOfNulls<BpOffset>(size)
        }
    }
}
