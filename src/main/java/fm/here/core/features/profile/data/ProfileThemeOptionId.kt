package fm.here.core.features.profile.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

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
