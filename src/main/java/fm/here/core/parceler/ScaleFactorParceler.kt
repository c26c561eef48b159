/*
 * Writes a nullable ScaleFactor as a presence flag, 0 for null and 1 otherwise, then the scaleX
 * and scaleY floats, which create reads back in that order.
 */
package fm.here.core.parceler

import android.os.Parcel
import androidx.compose.ui.layout.ScaleFactor
import kotlinx.parcelize.Parceler

internal object ScaleFactorParceler : Parceler<ScaleFactor?> {
    override fun create(parcel: Parcel): ScaleFactor? =
        if (parcel.readInt() == 0) null
        else ScaleFactor(
            scaleX = parcel.readFloat(),
            scaleY = parcel.readFloat(),
        )

    override fun ScaleFactor?.write(parcel: Parcel, flags: Int) {
        if (this == null) parcel.writeInt(0)
        else {
            // For a null factor only the flag is written, so the two floats are skipped.
            parcel.writeInt(1)
            parcel.writeFloat(scaleX)
            parcel.writeFloat(scaleY)
        }
    }
}
