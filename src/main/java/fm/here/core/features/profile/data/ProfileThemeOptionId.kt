package fm.here.core.features.profile.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
value class ProfileThemeOptionId(val token: String) : Parcelable {
    companion object {
        /**
         * Empty token, used by the placeholder option.
         */
        val EMPTY = ProfileThemeOptionId("")
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val ProfileThemeOptionId.Companion.CREATOR: Parcelable.Creator<ProfileThemeOptionId> get() = parcelableCreator()
