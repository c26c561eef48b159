package fm.here.core.features.room.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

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
