/*
 * Writes a nullable DpOffset as a presence flag, 0 for null and 1 otherwise, followed by x and y
 * as raw float dp values.
 */
package fm.here.core.parceler

import android.os.Parcel
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import kotlinx.parcelize.Parceler

internal object DpOffsetParceler : Parceler<DpOffset?> {
    /**
     * The floats must be read in the order they were written: x before y.
     */
    override fun create(parcel: Parcel): DpOffset? =
        if (parcel.readInt() == 0) null
        else DpOffset(
            x = parcel.readFloat().dp,
            y = parcel.readFloat().dp
        )

    override fun DpOffset?.write(parcel: Parcel, flags: Int) {
        if (this == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeFloat(x.value)
            parcel.writeFloat(y.value)
        }
    }
}
