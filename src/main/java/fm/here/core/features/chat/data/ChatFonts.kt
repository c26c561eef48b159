/*
 * Holds three optional font names, for section, system and title, and makes them Parcelable. Both
 * write and read handle the three strings in the same order.
 */
package fm.here.core.features.chat.data

import android.os.Parcel
import android.os.Parcelable

data class ChatFonts(
  val section: String?,
  val system: String?,
  val title: String?
) : Parcelable {
  /**
   * True only when all three names are null, because data class equality compares every field with
   * Empty.
   */
  val isEmpty: Boolean
    get() = this == Empty

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(section)
    dest.writeString(system)
    dest.writeString(title)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ChatFonts> = object : Parcelable.Creator<ChatFonts> {
      override fun createFromParcel(parcel: Parcel) = ChatFonts(parcel)

      override fun newArray(size: Int) = arrayOfNulls<ChatFonts>(size)
    }

    /**
     * The all-null value checked by isEmpty and returned by the orEmpty extension.
     */
    val Empty = ChatFonts(
      section = null,
      system = null,
      title = null
    )
  }

  private constructor(parcel: Parcel) : this(
    section = parcel.readString(),
    system = parcel.readString(),
    title = parcel.readString()
  )
}
