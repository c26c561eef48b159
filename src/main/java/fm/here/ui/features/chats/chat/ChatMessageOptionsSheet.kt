/*
 * Describes a bottom modal sheet destination showing the options for one message in one chat,
 * declaring DummyResult as its result type and implementing Parcelable by hand so it can be saved
 * and restored.
 */
package fm.here.ui.features.chats.chat

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.features.chat.data.ChatId
import fm.here.core.features.chat.data.MessageId
import fm.here.design.components.ModalSheetOrigin
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.DestinationForResult
import kotlin.reflect.KClass

data class ChatMessageOptionsSheet(val chatId: ChatId, val messageId: MessageId) :
  Destination(origin = ModalSheetOrigin.Bottom),
  DestinationForResult<DestinationForResult.DummyResult> {
  override fun resultType(): KClass<DestinationForResult.DummyResult> =
    DestinationForResult.DummyResult::class

  override fun describeContents(): Int = 0

  /**
   * The parcel layout is chatId, then messageId; createFromParcel reads them back in that same
   * order, so the two methods must change together.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(chatId, flags)
    dest.writeParcelable(messageId, flags)
  }

  companion object CREATOR : Parcelable.Creator<ChatMessageOptionsSheet> {
    override fun createFromParcel(parcel: Parcel): ChatMessageOptionsSheet {
      return ChatMessageOptionsSheet(
        chatId = parcel.readParcelable(ChatMessageOptionsSheet::class.java.classLoader)!!,
        messageId = parcel.readParcelable(ChatMessageOptionsSheet::class.java.classLoader)!!
      )
    }

    override fun newArray(size: Int): Array<ChatMessageOptionsSheet?> {
      return arrayOfNulls(size)
    }
  }
}
