package fm.here.core.features.chat.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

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
