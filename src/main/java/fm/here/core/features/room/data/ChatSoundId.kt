package fm.here.core.features.room.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
value class ChatSoundId(val token: Long) : Parcelable {
    companion object {
        /**
         * EMPTY is the marker token -1. Equality is by token, so any id with -1 equals EMPTY.
         */
        val EMPTY = ChatSoundId(-1)
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val ChatSoundId.Companion.CREATOR: Parcelable.Creator<ChatSoundId> get() = parcelableCreator()
