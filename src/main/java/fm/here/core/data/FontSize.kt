/*
 * Holds a font size in sp as a parcelable inline value and turns it into a Compose TextUnit.
 */
package fm.here.core.data

import android.os.Parcelable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class FontSize(val spValue: Float) : Parcelable {

  override fun toString(): String = "FontSize($spValue.sp)"

  fun toCompose(): TextUnit = spValue.sp
}
