/*
 * Writes a nullable Color as a presence flag, 0 for null and 1 otherwise, then its ARGB int;
 * create reads them in the same order.
 */
package fm.here.core.parceler

import android.os.Parcel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlinx.parcelize.Parceler

object ColorParceler : Parceler<Color?> {
    override fun create(parcel: Parcel): Color? =
        if (parcel.readInt() == 0) null
        else Color(parcel.readInt())

    override fun Color?.write(parcel: Parcel, flags: Int) {
        if (this == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // toArgb converts to sRGB, so a color in another color space comes back as sRGB.
            parcel.writeInt(toArgb())
        }
    }
}
