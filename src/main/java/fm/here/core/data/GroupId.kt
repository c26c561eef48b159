package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
value class GroupId(val token: String) : Parcelable {

  override fun toString(): String = "GroupId($token)"

  companion object {
    /**
     * The token is not validated, so empty is allowed.
     */
    val EMPTY = GroupId(token = "")
  }
}
