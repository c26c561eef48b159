/*
 * A parcelable style for a message, with optional colours, font family and font size.
 */
package fm.here.core.data

import android.os.Parcelable

import androidx.compose.ui.graphics.Color

import fm.here.core.parceler.ColorParceler

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<Color?, ColorParceler>()
data class MessageStyle(
    val background: Color?,
    val content: Color?,
    val fontFamily: String?,
    val fontSize: FontSize?,
) : Parcelable {
    companion object {
        /**
         * Every field is null here, so a style leaves every setting unset.
         */
        val EMPTY =
            MessageStyle(
                background = null,
                content = null,
                fontFamily = null,
                fontSize = null
            )

        /**
         * This has the same field values as EMPTY, so the data class equality check EMPTY ==
         * Default gives true.
         */
        val Default =
            MessageStyle(
                background = null,
                content = null,
                fontFamily = null,
                fontSize = null
            )
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val MessageStyle.Companion.CREATOR: Parcelable.Creator<MessageStyle> get() = parcelableCreator()
