package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
value class RoomIdOrAlias(val token: String) : Parcelable {
    val value: String get() = token

    companion object {
        /**
         * Shared placeholder with an empty token; compared by value like any instance.
         */
        val EMPTY = RoomIdOrAlias("")
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val RoomIdOrAlias.Companion.CREATOR: Parcelable.Creator<RoomIdOrAlias> get() = parcelableCreator()
