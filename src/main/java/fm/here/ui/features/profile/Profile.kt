package fm.here.ui.features.profile

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.BoardId
import fm.here.core.data.OnlineStatus
import fm.here.core.features.profile.data.UserProfile
import fm.here.design.components.profile.ProfileTheme
import fm.here.ui.features.chatpicker.ChatPicker
import fm.here.ui.features.roompicker.RoomPicker
import fm.here.uicore.data.toDesign
import kotlinx.collections.immutable.PersistentList

object Profile {
  sealed interface Event : CircuitUiEvent {
    data object EditProfileClick : Event

    /** Mood clicked */
    data object OnMoodClick : Event

    /** Add a new card */
    data object NewCardClick : Event

    /** Edit an existing card */
    data class EditCardClick(val cardId: BoardId) : Event

    /** Delete a card */
    data class DeleteCardClick(val cardId: BoardId) : Event

    /** User has viewed a card (pager page changed) */
    data class OnCardViewed(val currentPage: Int) : Event

    data object ThemeClick : Event

    data object SettingsClick : Event

    data object OnFriendsClick : Event

    data object AddFriend : Event

    /** Accept a friend request */
    data object AcceptFriendRequest : Event

    /** Ignore a friend request */
    data object IgnoreFriendRequest : Event

    /** Unfriend a friend */
    data object Unfriend : Event

    data object MessageClick : Event

    /** Call button clicked */
    data object OnCallClick : Event

    /** Reset call state after failure */
    data object OnCallFailedReset : Event

    data object OnFanOut : Event

    /** Hide pickers */
    data object HidePickers : Event
  }

  /**
   * As a data class, equality also compares the send lambda, so two states holding different
   * lambda instances are not equal even when every other field matches.
   */
  data class State(
    val isInRoom: Boolean,
    val profile: UserProfile?,
    val profileType: ProfileType,
    val onlineStatus: OnlineStatus,
    val pendingAction: PendingFriendAction,
    val callButtonState: CallButtonState,
    val unreadMessageCount: Int,
    /** Show room picker sheet */
    val showRoomPicker: Boolean,
    /** Show chat picker sheet */
    val showChatPicker: Boolean,
    /** User's cards */
    val userCards: PersistentList<Pair<BoardId, String>>?,
    /** Whether a user card is being created */
    val isCreatingUserCard: Boolean,
    /** Whether user card is being deleted */
    val isDeletingUserCard: Boolean,
    /** Room picker state (when open) */
    val roomPickerState: RoomPicker.State?,
    /** Chat picker state (when open) */
    val chatPickerState: ChatPicker.State?,
    /** Whether theme editing is available */
    val canEditTheme: Boolean = true,
    /** Whether mood editing is available */
    val canEditMood: Boolean = true,
    /** Whether messaging is available */
    val canMessage: Boolean = true,
    val send: (Event) -> Unit,
  ) : CircuitUiState {
    companion object {
      /**
       * Starting state before anything is loaded. Events sent from it are dropped because send
       * does nothing, and canEditTheme, canEditMood and canMessage keep their default of true.
       */
      val EMPTY = State(
        isInRoom = false,
        profile = UserProfile.EMPTY,
        profileType = ProfileType.Self,
        onlineStatus = OnlineStatus.Unknown,
        pendingAction = PendingFriendAction.None,
        callButtonState = CallButtonState.Hidden,
        unreadMessageCount = 0,
        showRoomPicker = false,
        showChatPicker = false,
        userCards = null,
        isCreatingUserCard = false,
        isDeletingUserCard = false,
        roomPickerState = null,
        chatPickerState = null,
        send = {},
      )
    }

    /**
     * Falls back to the default colors when there is no profile, the profile has no theme, or the
     * converted theme has no colors, so the screen always has a palette.
     */
    val colors: ProfileTheme.Colors
      get() = profile?.profileTheme?.toDesign()?.colors ?: ProfileTheme.Colors.Default

    enum class ProfileType {
      Self,
      Friend,
      WantsToBeFriends,
      SentFriendRequest,
      Stranger,
    }

    /** State of the call button */
    enum class CallButtonState {
      Visible,
      Hidden,
      Calling,
      CallFailed,
    }

    enum class PendingFriendAction {
      None,
      Requesting,
      Approving,
      Ignoring,
      Unfriending,
    }
  }
}
