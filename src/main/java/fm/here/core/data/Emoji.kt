package fm.here.core.data

import android.os.Parcelable
import androidx.compose.runtime.Stable
import kotlinx.parcelize.Parcelize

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
