/*
 * Defines the state and events of the contact-invite screen in Circuit's model. The UI reads a
 * State and reports user actions by passing Events to its send callback. The State holds the
 * permission flags, loading and sync flags, matched users, all contacts and per-user request
 * statuses, plus a function that turns a Long into a photo Uri.
 */
package fm.here.ui.features.contacts

import android.net.Uri
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.features.contacts.data.Contact
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.SentRequestStatus
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

object InviteContacts {
    /**
     * Because the two lambdas take part in the data class equals, two states with equal data but
     * newly created lambdas compare unequal.
     */
    data class State(
        val hasContactsPermission: Boolean,
        val showContactsPermissionDialog: Boolean,
        val isLoadingContacts: Boolean,
        val matchedUsers: PersistentList<UserSummary>,
        val allContacts: PersistentList<Contact>,
        val isSyncingContacts: Boolean,
        val sentRequestStatuses: PersistentMap<UserId, SentRequestStatus>,
        val buildContactPhotoUri: (Long) -> Uri,
        val send: (Event) -> Unit,
    ) : CircuitUiState {
        companion object {
            /**
             * Starting value with no permission and empty lists, where send drops every event and
             * every photo lookup yields Uri.EMPTY.
             */
            val EMPTY =
                State(
                    hasContactsPermission = false,
                    showContactsPermissionDialog = false,
                    isLoadingContacts = false,
                    matchedUsers = emptyImmutableList(),
                    allContacts = emptyImmutableList(),
                    isSyncingContacts = false,
                    sentRequestStatuses = emptyImmutableMap(),
                    buildContactPhotoUri = { Uri.EMPTY },
                    send = {},
                )
        }
    }

    /**
     * SendInvite carries a whole Contact, while OnAddFriendClick carries only a UserId, the same
     * key type as sentRequestStatuses.
     */
    sealed interface Event : CircuitUiEvent {
        data object GoBack : Event

        data object RequestContactsPermission : Event

        data object LaunchAppSettings : Event

        data object DismissContactsPermissionDialog : Event

        data class SendInvite(
            val contact: Contact,
        ) : Event

        data class OnAddFriendClick(
            val userId: UserId,
        ) : Event
    }
}
