package fm.here.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
value class GroupId(val token: String) : Parcelable {
  val value: String get() = token

  override fun toString(): String = "GroupId($token)"

  companion object {
    /**
     * The token is not validated, so empty is allowed.
     */
    val EMPTY = GroupId(token = "")
  }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val GroupId.Companion.CREATOR: Parcelable.Creator<GroupId> get() = parcelableCreator()
