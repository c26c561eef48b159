package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
value class HttpsUrl(val stringValue: String) : Parcelable {
  val value: String get() = stringValue

  init {
    check(stringValue.startsWith("https://", ignoreCase = true))
  }

  override fun toString(): String = "HttpsUrl($stringValue)"

  companion object {
    /**
     * The bare scheme passes the init check.
     */
    val EMPTY = HttpsUrl(stringValue = "https://")
  }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val HttpsUrl.Companion.CREATOR: Parcelable.Creator<HttpsUrl> get() = parcelableCreator()
