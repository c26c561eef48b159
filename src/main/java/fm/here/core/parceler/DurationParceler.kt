/*
 * Stores a nullable Duration as its toString text and parses it back with Duration.parse; a null
 * Duration is written as a null string.
 */
package fm.here.core.parceler

import android.os.Parcel
import kotlin.time.Duration
import kotlinx.parcelize.Parceler

object DurationParceler : Parceler<kotlin.time.Duration?> {
    override fun create(parcel: Parcel): Duration? =
        parcel.readString()?.let(Duration::parse)

    override fun Duration?.write(parcel: Parcel, flags: Int) {
        parcel.writeString(this?.toString())
    }
}
