/*
 * Holds a profile's chosen theme option, color set and font, and serializes it for Parcelable by
 * hand. writeToParcel emits an int flag before each nullable part, then the part itself, and ends
 * with the font. Creator reads the same sequence back, so both must stay in step. Unlike the mood
 * colors, all four colors here are required, and the primary background is a Brush stored as a
 * Parcelable.
 */
package fm.here.core.features.profile.data

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import fm.here.core.data.Brush
import fm.here.core.parceler.ColorParceler

data class ProfileTheme(
    val id: ProfileThemeOptionId?,
    val colors: Colors?,
    val primaryFont: String?
): Parcelable {
    data class Colors(
        val primaryForeground: Color,
        val primaryBackground: Brush,
        val secondaryForeground: Color,
        val secondaryBackground: Color
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Colors> = Creator()
        }

        class Creator : Parcelable.Creator<Colors> {
            override fun createFromParcel(parcel: Parcel): Colors {
                return Colors(
                    ColorParceler.create(parcel)!!,
                    parcel.readParcelable<Parcelable>(Colors::class.java.classLoader) as Brush,
                    ColorParceler.create(parcel)!!,
                    ColorParceler.create(parcel)!!
                )
            }

            override fun newArray(size: Int): Array<Colors?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(ColorParceler) { primaryForeground.write(parcel, flags) }
            // The cast throws ClassCastException at write time unless the Brush instance also
            // implements Parcelable.
            parcel.writeParcelable(primaryBackground as Parcelable, flags)
            with(ColorParceler) { secondaryForeground.write(parcel, flags) }
            with(ColorParceler) { secondaryBackground.write(parcel, flags) }
        }
    }

    companion object {
        val EMPTY = ProfileTheme(null, null, null)

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileTheme> = Creator()
    }

    class Creator : Parcelable.Creator<ProfileTheme> {
        override fun createFromParcel(parcel: Parcel): ProfileTheme {
            return ProfileTheme(
                if (parcel.readInt() == 0) null else ProfileThemeOptionId.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Colors.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ProfileTheme?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val id = id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            id.writeToParcel(parcel, flags)
        }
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
