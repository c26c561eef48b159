/*
 * Writes a nullable DpRect as a presence flag, 0 for null and 1 otherwise, then four float dp
 * values. Create must read them back in the same order.
 */
package fm.here.core.parceler

import android.os.Parcel
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import kotlinx.parcelize.Parceler

internal object DpRectParceler : Parceler<DpRect?> {
    override fun create(parcel: Parcel): DpRect? =
       if (parcel.readInt() == 0) null
       else DpRect(
           left = parcel.readFloat().dp,
           top = parcel.readFloat().dp,
           right = parcel.readFloat().dp,
           bottom = parcel.readFloat().dp,
       )

    override fun DpRect?.write(parcel: Parcel, flags: Int) {
        if (this == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The order left, top, right, bottom must match the reads in create, or the edges come
            // back swapped.
            parcel.writeFloat(left.value)
            parcel.writeFloat(top.value)
            parcel.writeFloat(right.value)
            parcel.writeFloat(bottom.value)
        }
    }
}
