/*
 * Holds one chat message as a Parcelable value, and writes its Instant timestamps through
 * InstantParceler, as the TypeParceler annotation declares.
 */
package fm.here.core.features.chat.data

import android.os.Parcelable

import fm.here.base.data.UserId
import fm.here.core.parceler.InstantParceler

import kotlinx.datetime.Instant
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<Instant, InstantParceler>()
public data class ChatMessage(

  public val id: MessageId,

  public val userId: UserId?,

  public val createdAt: Instant,

  public val updatedAt: Instant,

  public val content: MessageContent,
) : Parcelable {

  public companion object {
    /**
     * Default message built from the EMPTY values of its parts, with no user and both timestamps
     * at Instant.DISTANT_PAST.
     */
    public val EMPTY: ChatMessage = ChatMessage(
      id = MessageId.EMPTY,
      userId = null,
      createdAt = Instant.DISTANT_PAST,
      updatedAt = Instant.DISTANT_PAST,
      content = MessageContent.Unknown.EMPTY,
    )
  }
}
