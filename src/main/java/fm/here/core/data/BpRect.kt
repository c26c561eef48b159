package fm.here.core.data

import android.os.Parcelable
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

/**
 * Represents a rectangle.
 *
 * @property left The left position of the rectangle.
 * @property top The top position of the rectangle.
 * @property right The right position of the rectangle.
 * @property bottom The bottom position of the rectangle.
 */
@Stable
@Parcelize
public data class BpRect(
    val left: Bp,
    val top: Bp,
    val right: Bp,
    val bottom: Bp,
) : Parcelable {
    /**
     * Companion object.
     */
    public companion object {
        /**
         * A [BpRect] with zero properties.
         */
        public val Zero: BpRect = BpRect(left = 0.bp, top = 0.bp, right = 0.bp, bottom = 0.bp)
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val BpRect.Companion.CREATOR: Parcelable.Creator<BpRect> get() = parcelableCreator()

val BpRect.width: Bp get() = right - left

val BpRect.height: Bp get() = bottom - top

val BpRect.center: BpOffset get() = BpOffset((left + right) / 2, (top + bottom) / 2)
