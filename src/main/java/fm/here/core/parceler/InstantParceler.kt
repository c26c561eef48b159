/*
 * Stores a nullable Instant as its ISO-8601 toString text and parses it back with Instant.parse; a
 * null Instant is written as a null string.
 */
package fm.here.core.parceler

import android.os.Parcel
import kotlinx.datetime.Instant
import kotlinx.parcelize.Parceler

object InstantParceler : Parceler<Instant?> {
    override fun create(parcel: Parcel): Instant? =
        parcel.readString()?.let(Instant.Companion::parse)

    override fun Instant?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this?.toString())
    }
}
