package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
value class Url(val stringValue: String) : Parcelable {
    val value: String get() = stringValue

    companion object {
        /**
         * API-to-core mapping returns null for empty URLs rather than this.
         */
        val EMPTY = Url("")
    }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val Url.Companion.CREATOR: Parcelable.Creator<Url> get() = parcelableCreator()
