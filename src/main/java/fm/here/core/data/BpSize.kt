package fm.here.core.data

import android.os.Parcelable
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize

/**
 * Represents a size of a component.
 *
 * @property width The width of the component.
 * @property height The height of the component.
 */
@Stable
@Parcelize
public data class BpSize(
    /**
     * The width of the component.
     */
    val width: Bp,
    /**
     * The height of the component.
     */
    val height: Bp,
) : Parcelable {
    /**
     * Companion object.
     */
    public companion object {
        /**
         * A [BpSize] with zero properties.
         */
        public val Zero: BpSize = BpSize(width = 0.bp, height = 0.bp)
    }
}
