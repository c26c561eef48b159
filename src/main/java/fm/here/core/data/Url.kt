package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class Url(val stringValue: String) : Parcelable {
    companion object {
        /**
         * API-to-core mapping returns null for empty URLs rather than this.
         */
        val EMPTY = Url("")
    }
}
