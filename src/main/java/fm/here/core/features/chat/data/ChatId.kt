package fm.here.core.features.chat.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator

@Parcelize
@JvmInline
public value class ChatId(public val token: String) : Parcelable {

  public companion object {
    /**
     * Placeholder with an empty token; it equals any ChatId built from an empty string.
     */
    public val EMPTY: ChatId = ChatId(token = "")
  }
}

// The CREATOR that @Parcelize generates, for hand-written parcel code (Kotlin source cannot see it).
val ChatId.Companion.CREATOR: Parcelable.Creator<ChatId> get() = parcelableCreator()
