/*
 * Describes a chat background by an optional id, a name, an original image Url and an optional
 * thumbnail Url, and makes it Parcelable. writeToParcel and the private Parcel constructor share
 * one field order. Before the thumbnail comes an int flag: 0 means null, and 1 means a Url
 * follows.
 */
package fm.here.core.features.chat.data

import fm.here.core.data.CREATOR
import android.os.Parcel
import android.os.Parcelable

import fm.here.core.data.Url

data class ChatBackground(
  val id: String?,
  val name: String,
  val original: Url,
  val thumbnail: Url?
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
    dest.writeString(name)
    original.writeToParcel(dest, flags)
    if (thumbnail == null) dest.writeInt(0)
    else {
      dest.writeInt(1)
      thumbnail.writeToParcel(dest, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ChatBackground> = object : Parcelable.Creator<ChatBackground> {
      override fun createFromParcel(parcel: Parcel) = ChatBackground(parcel = parcel)

      override fun newArray(size: Int) = arrayOfNulls<ChatBackground>(size)
    }

    /**
     * Has a null id, an empty name, Url.EMPTY as the original and no thumbnail.
     */
    val EMPTY = ChatBackground(
      id = null,
      name = "",
      original = Url.EMPTY,
      thumbnail = null
    )
  }

  private constructor(parcel: Parcel) : this(
    id = parcel.readString(),
    name = parcel.readString()!!,
    original = Url.CREATOR.createFromParcel(parcel),
    thumbnail = if (parcel.readInt() == 0) null else Url.CREATOR.createFromParcel(parcel)
  )
}
