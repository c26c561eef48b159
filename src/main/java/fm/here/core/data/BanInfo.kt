/*
 * Holds when and by whom a ban happened, both optional, and writes them to a Parcel field by
 * field.
 */
package fm.here.core.data

import android.os.Parcel
import android.os.Parcelable
import fm.here.base.data.UserId
import fm.here.core.parceler.InstantParceler
import kotlinx.datetime.Instant

data class BanInfo(
    val at: Instant?,
    val by: UserId?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BanInfo> {
            // Named arguments are evaluated top to bottom, so the time is read before the user,
            // which matches the order writeToParcel uses.
            override fun createFromParcel(parcel: Parcel) = BanInfo(
                at = InstantParceler.create(parcel),
                by = parcel.readParcelable(BanInfo::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<BanInfo>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(InstantParceler) { at.write(dest, flags) }
        dest.writeParcelable(by, flags)
    }
}
