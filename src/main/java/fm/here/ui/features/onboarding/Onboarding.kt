/*
 * Defines the immutable UI state and the user events for a paged onboarding flow built on Circuit.
 * The UI reports each user action by passing an Event to the send function that the current State
 * carries. Save failures are gathered in the State's errors set, and busy work is flagged by
 * isSaving and isBuildingRoom.
 */
package fm.here.ui.features.onboarding

import android.net.Uri
import androidx.compose.ui.graphics.Color
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableSet
import fm.here.core.features.profile.data.Username
import fm.here.ui.features.contacts.InviteContacts
import fm.here.ui.shared.camera.CameraType
import kotlinx.collections.immutable.PersistentSet

object Onboarding {
    /**
     * currentPage is the index of the shown onboarding page, and EMPTY starts it at 0.
     */
    data class State(
        val userId: UserId,
        val currentPage: Int,
        val avatarImage: Uri?,
        val defaultColor: Color,
        val displayName: String?,
        val errors: PersistentSet<Error>,
        val isBuildingRoom: Boolean,
        val isSaving: Boolean,
        val username: Username,

        val contactsPageState: InviteContacts.State,

        val revived: Boolean = false,

        val send: (Event) -> Unit,
    ) : CircuitUiState {
        // The display name step is skipped when a name is already set, unless the state was revived.
        val skipDisplayName = !revived && !displayName.isNullOrBlank()

        /**
         * Errors live in a PersistentSet, so each failure kind appears at most once however often
         * the same save fails.
         */
        sealed interface Error {
            data object SaveAvatarFailed: Error
            data object SaveDisplayNameFailed : Error
            data object SaveUsernameFailed : Error
        }

        companion object {
            /**
             * In this placeholder state, send is a no-op, so any event sent from it is dropped.
             */
            val EMPTY = State(
                userId = UserId.EMPTY,
                currentPage = 0,
                avatarImage = null,
                defaultColor = Color.Unspecified,
                displayName = null,
                errors = emptyImmutableSet(),
                isBuildingRoom = false,
                isSaving = false,
                username = Username.Unchanged(""),
                contactsPageState = InviteContacts.State.EMPTY,
                revived = false,
                send = {},
            )
        }
    }

    /**
     * SetDisplayName and SetUsername carry the typed text, while their Save counterparts carry no
     * value.
     */
    sealed interface Event : CircuitUiEvent {
        data class PickPhoto(
            val cameraType: CameraType
        ) : Event

        data object RequestContactsPermission : Event
        data object CreateGroup : Event
        data object NextPage : Event
        data object SaveAvatar : Event
        data object SaveDisplayName : Event
        data class SetDisplayName(val value: String) : Event
        data object SaveUsername : Event
        data class SetUsername(val value: String) : Event
    }
}
