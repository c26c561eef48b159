package fm.here.ui.features.chats.chat

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.MessageStyle
import fm.here.core.data.ReactionOption
import fm.here.core.features.chat.data.PendingMessage
import fm.here.core.features.chat.data.PendingMessageId
import fm.here.design.components.chat.ChatInputBarDraft
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

/**
 * UI state and events for the composer and its local (`pending`) messages.
 *
 * The state covers both text messages and voice notes.
 */
public object PendingMessages {

  /**
   * UI state for pending messages.
   *
   * @property draft the composer draft.
   * @property messageStyle the composer message style.
   * @property quickReactions quick reaction options.
   * @property pendingMessages map of pending messages by id.
   * @property showChatQuickReactions whether quick reactions should be shown.
   * @property pendingVoiceNoteState pending voice note recording state.
   * @property showVoiceRecorderBar whether to show the composer voice recorder bar.
   * @property showVoiceRecordButton whether to show the in-composer record button.
   * @property send sends composer UI events.
   */
  public data class State(
    val draft: ChatInputBarDraft,
    val messageStyle: MessageStyle,
    val pendingMessages: PersistentMap<PendingMessageId, PendingMessage>,
    val pendingVoiceNoteState: PendingVoiceNote.State,
    val showVoiceRecorderBar: Boolean,
    val showVoiceRecordButton: Boolean,
    val quickReactions: PersistentList<ReactionOption>,
    val showChatQuickReactions: Boolean,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    /**
     * EMPTY's send ignores every event, so events raised while this state is shown are dropped.
     * All flags are false and all collections are empty, which hides the recorder bar, record
     * button and quick reactions. send is part of the data class, so two States compare unequal
     * unless they share the same send instance.
     */
    public companion object {
      /** Empty state instance. */
      public val EMPTY: State =
        State(
          draft = ChatInputBarDraft.Empty,
          messageStyle = MessageStyle.EMPTY,
          pendingMessages = emptyImmutableMap(),
          pendingVoiceNoteState = PendingVoiceNote.State.EMPTY,
          showVoiceRecorderBar = false,
          showVoiceRecordButton = false,
          quickReactions = emptyImmutableList(),
          showChatQuickReactions = false,
        ) {}
    }
  }

  /**
   * UI events for the pending messages composer.
   *
   * @property OnTextStyleClick occurs when the user clicks the text style button in the UI.
   * @property OnGifsClick occurs when the user clicks the gifs button in the UI.
   * @property OnPhotosClick occurs when the user clicks the photos button in the UI.
   * @property OnRecordClick occurs when the user clicks the audio recording button in the UI.
   * @property OnRecordCancel occurs when the user cancels the audio recording in the UI.
   * @property OnSendVoiceNote occurs when the user confirms to send the recording in the UI.
   * @property DeletePendingMessage occurs when the user clicks the message delete button in the UI.
   * @property ResendMessage occurs when the user clicks the message resend button in the UI.
   * @property SetDraft occurs when the user enters or edits text in the UI composer.
   * @property SendMessages occurs when the user clicks the send message button in the UI.
   */
  public sealed interface Event : CircuitUiEvent {
    public data object OnTextStyleClick : Event

    public data object OnGifsClick : Event

    public data object OnMyStuffClick : Event

    public data object OnRecordClick : Event

    public data object OnRecordCancel : Event

    /**
     * Carries no recording; it only confirms sending the one already captured.
     */
    public data object OnSendVoiceNote : Event

    public data object OnPhotosClick : Event

    /**
     * messageId is matched against the keys of State.pendingMessages.
     */
    public data class DeletePendingMessage(public val messageId: PendingMessageId) : Event

    /**
     * Takes the same key type as DeletePendingMessage, a key of State.pendingMessages.
     */
    public data class ResendMessage(public val messageId: PendingMessageId) : Event

    /**
     * Carries the whole draft, which stands in for the current one instead of being merged with
     * it.
     */
    public data class SetDraft(public val draft: ChatInputBarDraft) : Event

    /**
     * Has no payload, so the content to send has to come from state already held, not from this
     * event.
     */
    public data object SendMessages : Event

    /**
     * The style has the same type as State.messageStyle.
     */
    public data class OnNewMessageColorSelected(
      val style: MessageStyle,
    ) : Event

    /**
     * The reaction has the same type as the entries of State.quickReactions.
     */
    public data class OnReactionClick(
      val reaction: ReactionOption,
    ) : Event
  }
}
