/*
 * Declares the state, events and results for an emoji picker screen built on Circuit. State holds
 * one flat grid list, the search text, and a send callback that carries each Event back to whoever
 * built the state. A chosen emoji or emote is handed back through EmojiPickerResult, which is a
 * Circuit PopResult.
 */
package fm.here.ui.features.emojipicker

import android.os.Parcelable
import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import com.slack.circuit.runtime.screen.PopResult
import fm.here.core.data.Emoji
import fm.here.core.data.ReactionOption
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.emoji.data.Emote
import kotlinx.collections.immutable.PersistentList
import kotlinx.parcelize.Parcelize

object EmojiPicker {

  data class State(
    val items: PersistentList<GridItem>,
    val searchQuery: TextFieldValue,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * EMPTY has no items, an empty query and a send that drops every event, so input before real
       * state arrives does nothing.
       */
      val EMPTY =
        State(
          items = emptyImmutableList(),
          searchQuery = TextFieldValue(),
          send = {},
        )
    }

    /**
     * Headers, reactions, search hits and the footer share this one sealed Parcelable type, so a
     * single list can mix them.
     */
    sealed interface GridItem : Parcelable

    @Parcelize
    enum class HeaderItem : GridItem {
      Recents,
      HereStickers,
      MyEmotes,
      People,
      Nature,
      Foods,
      Activity,
      Places,
      Objects,
      Symbols,
      Flags,
    }

    @Parcelize data class SearchItem(val emoji: Emoji) : GridItem

    /**
     * The header is part of the data class equality, so one reaction listed under two sections
     * gives two distinct items.
     */
    @Parcelize
    data class ReactionItem(val header: HeaderItem, val reaction: ReactionOption) : GridItem

    @Parcelize data object MyStuffFooterItem : GridItem
  }

  sealed interface Event : CircuitUiEvent {
    data class SetSearchQuery(val value: TextFieldValue) : Event

    data class OnEmojiClick(val emoji: Emoji) : Event

    data class OnEmoteClick(val emote: Emote) : Event

    data class OnRemoveEmoteConfirmed(val emote: Emote) : Event

    data object OnCreateStickerClick : Event

    data object OnAddEmoteClick : Event
  }

  sealed interface EmojiPickerResult : PopResult {
    @Parcelize data class EmoteResult(val emote: Emote) : EmojiPickerResult

    @Parcelize data class EmojiResult(val emoji: Emoji) : EmojiPickerResult
  }
}
