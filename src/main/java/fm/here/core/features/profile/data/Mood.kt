/*
 * Defines a mood, a text with an optional theme of colors and font, and serializes it for
 * Parcelable by hand at three nesting levels. At each level, writeToParcel emits fields in a fixed
 * order and the Creator reads them back in that same order, so the two sides must change together.
 * A Mood writes its text, then a flag and the theme. A Theme writes a flag and the colors, then
 * the font, while the two colors themselves go through ColorParceler.
 */
package fm.here.core.features.profile.data

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import fm.here.core.parceler.ColorParceler

data class Mood(val text: String, val theme: Theme? = null): Parcelable {
    data class Theme(val colors: Colors?, val primaryFont: String?): Parcelable {
        data class Colors(val primaryForeground: Color?, val primaryBackground: Color?): Parcelable {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Colors> = Creator()
            }

            class Creator : Parcelable.Creator<Colors> {
                override fun createFromParcel(parcel: Parcel): Colors {
                    // Arguments are evaluated left to right, so the first color read becomes
                    // primaryForeground, matching the write order in writeToParcel.
                    return Colors(
                        ColorParceler.create(parcel),
                        ColorParceler.create(parcel)
                    )
                }

                override fun newArray(size: Int): Array<Colors?> = arrayOfNulls(size)
            }

            override fun describeContents(): Int = 0

            /**
             * No presence flag precedes either color, so any null handling for these nullable
             * values lies within ColorParceler.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with(ColorParceler) { primaryForeground.write(parcel, flags) }
                with(ColorParceler) { primaryBackground.write(parcel, flags) }
            }
        }
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Theme> = Creator()
        }

        class Creator : Parcelable.Creator<Theme> {
            override fun createFromParcel(parcel: Parcel): Theme {
                // The flag is read first; 0 means no colors were written, so the next value read
                // is already the font string.
                return Theme(
                    if (parcel.readInt() == 0) null else Colors.CREATOR.createFromParcel(parcel),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Theme?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Copied into a local so the null check smart-casts it for the writeToParcel call
            // below.
            val colors = colors
            if (colors == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                colors.writeToParcel(parcel, flags)
            }
            parcel.writeString(primaryFont)
        }
    }

    companion object {
        val EMPTY = Mood("")

        @JvmField
        val CREATOR: Parcelable.Creator<Mood> = Creator()
    }

    class Creator : Parcelable.Creator<Mood> {
        /**
         * Text is read before the theme flag, mirroring writeToParcel; the !! throws if the parcel
         * holds a null string where the text belongs.
         */
        override fun createFromParcel(parcel: Parcel): Mood {
            return Mood(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else Theme.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<Mood?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // A leading 0/1 flag marks whether the nullable theme follows
        val theme = theme
        if (theme == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            theme.writeToParcel(parcel, flags)
        }
    }
}
