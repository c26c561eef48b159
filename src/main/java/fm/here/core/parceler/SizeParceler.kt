/*
 * Writes a nullable Size as a presence flag, 0 for null and 1 otherwise, then the width and height
 * floats; create reads the same sequence.
 */
package fm.here.core.parceler

import android.os.Parcel
import androidx.compose.ui.geometry.Size
import kotlinx.parcelize.Parceler

object SizeParceler : Parceler<Size?> {
    override fun create(parcel: Parcel): Size? =
        if (parcel.readInt() == 0) null
        else Size(
            width = parcel.readFloat(),
            height = parcel.readFloat(),
        )

    override fun Size?.write(parcel: Parcel, flags: Int) {
        if (this == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // Width comes before height, matching the order of the reads in create.
            parcel.writeFloat(width)
            parcel.writeFloat(height)
        }
    }
}
