/*
 * Defines the state and events for editing a user card. State bundles the card's own state and the
 * title as a TextFieldValue, which carries the selection along with the text. It also holds a flag
 * for a background update in progress and the send callback that every event goes through. Element
 * actions carry the BoardElementId they act on; GoBack and the click events carry nothing.
 */
package fm.here.ui.features.usercards

import androidx.compose.ui.text.input.TextFieldValue
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.BoardElementId

public object EditUserCard {
  public data class State(
    val cardState: UserCard.State,
    val cardTitle: TextFieldValue,
    val isBackgroundUpdating: Boolean,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    public companion object {
      /**
       * A blank starting value whose send drops every event.
       */
      public val EMPTY: State = State(
          cardState = UserCard.State.EMPTY,
          cardTitle = TextFieldValue(""),
          isBackgroundUpdating = false,
          send = {},
        )
    }
  }
  public sealed interface Event : CircuitUiEvent {
    public data class SetCardTitle(
      val value: TextFieldValue,
    ) : Event
    public data object GoBack : Event
    public data class Delete(
      val elementId: BoardElementId,
    ) : Event
    public data class MoveToFront(
      val elementId: BoardElementId,
    ) : Event
    public data class MoveToBack(
      val elementId: BoardElementId,
    ) : Event
    public data class Mirror(
      val elementId: BoardElementId,
    ) : Event
    public data object AddImageClick : Event
    public data object AddStickerTextClick : Event
    public data object AddGifClick : Event
    public data object EditBackgroundClick : Event
  }
  /**
   * Declared beside the events; nothing in this object checks titles against it.
   */
  public const val CARD_TITLE_LIMIT: Int = 250
}
