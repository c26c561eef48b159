/*
 * Writes a nullable Dp as a presence flag, then its float value. Create reverses this and treats
 * any non-zero flag as present.
 */
package fm.here.core.parceler

import android.os.Parcel
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.parcelize.Parceler

object DpParceler : Parceler<Dp?> {
    override fun create(parcel: Parcel): Dp? =
        if (parcel.readInt() == 0) null
        else parcel.readFloat().dp

    override fun Dp?.write(parcel: Parcel, flags: Int) {
        if (this == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeFloat(value)
        }
    }
}
