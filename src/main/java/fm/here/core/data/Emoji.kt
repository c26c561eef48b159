package fm.here.core.data

import android.os.Parcelable
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

/**
 * Represents a single emoji.
 *
 * @property value The value of this emoji.
 */
@Stable
@JvmInline
@Parcelize
public value class Emoji(public val value: String) : Parcelable {
    public companion object {
        /**
         * Holds an empty string, so it stands for no emoji.
         */
        public val EMPTY: Emoji = Emoji("")
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val Emoji.Companion.CREATOR: Parcelable.Creator<Emoji> get() = parcelableCreator()
