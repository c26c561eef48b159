/*
 * Defines the screen contract for group settings: the events the UI can send and the states it can
 * be given. A loaded state carries the editable group fields, flags that drive buttons and
 * progress, and the send callback that takes events back to the presenter.
 */
package fm.here.ui.features.groups.settings

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.core.data.emptyImmutableList
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList

object GroupSettings {
    /**
     * Events are sent only through Loaded.send, so loading and error states have no way to emit
     * them.
     */
    interface Event : CircuitUiEvent {
        data object GoBack : Event
        data object OnSaveClick : Event
        data class SetNewName(val name: String) : Event
        data object OnMembersClick : Event
        data object ToggleNotifications : Event
        data object OnAddFriendsClick : Event
        data object OnShareLinkClick : Event
        data object DeleteGroup : Event
        data object LeaveGroup : Event
        data object OnGiveFeedbackClick : Event
    }

    interface State : CircuitUiState {
        data object Loading : State
        data object Error : State
        /**
         * canSave and isSaving are separate flags, so saving progress can show even when a save is
         * not allowed.
         */
        data class Loaded(
            val config: Config,
            val name: String,
            val primaryFont: String?,
            val background: MediaSource?,
            val members: PersistentList<UserSummary>,
            val notifications: Notifications,
            val leaveInfo: LeaveInfo,
            val hasFriends: Boolean,
            val canSave: Boolean,
            val isSaving: Boolean,
            val showFeedbackSentMessage: Boolean,
            val send: (Event) -> Unit,
        ) : State {
            companion object {
                /**
                 * Neutral defaults with a send that does nothing; copy overrides fields, and its
                 * events are dropped unless send is replaced.
                 */
                val EMPTY = Loaded(
                    config = Config.EMPTY,
                    name = "",
                    primaryFont = null,
                    background = null,
                    members = emptyImmutableList(),
                    notifications = Notifications.Unmuted(updating = false),
                    leaveInfo = LeaveInfo.EMPTY,
                    hasFriends = false,
                    canSave = false,
                    isSaving = false,
                    showFeedbackSentMessage = false,
                    send = {},
                )
            }
        }

        /**
         * Both variants carry updating, so a toggle in progress can show in either muted or
         * unmuted form.
         */
        sealed interface Notifications {
            val updating: Boolean
            data class Muted(override val updating: Boolean) : Notifications
            data class Unmuted(override val updating: Boolean) : Notifications
        }
        /**
         * Owner status, whether the group can be deleted, and whether a leave or delete is in
         * progress.
         */
        data class LeaveInfo(
            val isOwner: Boolean,
            val canBeDeleted: Boolean,
            val inProgress: Boolean,
        ) {
            companion object {
                val EMPTY = LeaveInfo(isOwner = false, canBeDeleted = false, inProgress = false)
            }
        }
    }
}
