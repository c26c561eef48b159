/*
 * Two-float point that can be passed in an Android Parcel; writeToParcel and createFromParcel must
 * keep the same x-then-y order.
 */
package fm.here.core.features.room.data

import android.os.Parcel
import android.os.Parcelable

internal data class Vector(val x: Float, val y: Float): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(x)
        dest.writeFloat(y)
    }

    /**
     * Named CREATOR so the outer class gets the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<Vector> {
        override fun createFromParcel(parcel: Parcel) = Vector(
            parcel.readFloat(),
            parcel.readFloat(),
        )

        override fun newArray(size: Int) = arrayOfNulls<Vector?>(size)
    }
}
