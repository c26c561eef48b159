/*
 * Wraps a feed item token in a parcelable inline value, with an empty-token constant for a missing
 * id.
 */
package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class FeedItemId(val token: String) : Parcelable {

  override fun toString(): String = "FeedItemId($token)"

  companion object {
    val EMPTY = FeedItemId(token = "")
  }
}
