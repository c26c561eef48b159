package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class HttpsUrl(val stringValue: String) : Parcelable {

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
