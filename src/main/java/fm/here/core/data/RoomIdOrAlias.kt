package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class RoomIdOrAlias(val token: String) : Parcelable {
    companion object {
        /**
         * Shared placeholder with an empty token; compared by value like any instance.
         */
        val EMPTY = RoomIdOrAlias("")
    }
}
