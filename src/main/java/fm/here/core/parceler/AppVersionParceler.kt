/*
 * Stores a nullable AppVersion in a Parcel as its toString text, and rebuilds it with toAppVersion
 * when it is read.
 */
package fm.here.core.parceler

import android.os.Parcel
import fm.here.base.data.AppVersion
import fm.here.base.data.AppVersion.Companion.toAppVersion
import kotlinx.parcelize.Parceler

internal object AppVersionParceler : Parceler<AppVersion?> {
    /**
     * A null string read back yields null.
     */
    override fun create(parcel: Parcel): AppVersion? =
        parcel.readString()?.toAppVersion()

    override fun AppVersion?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this?.toString())
    }
}
