/*
 * Defines the contract of the contacts screen: the events its UI can send, the state it renders
 * and the status of a contacts sync. State carries its own send callback, so the UI emits events
 * through the state it was given.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package fm.here.advanced.features.contacts

import android.net.Uri

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState

import fm.here.base.data.ResultOrError
import fm.here.core.data.emptyImmutableList
import fm.here.core.features.contacts.data.Contact
import fm.here.core.features.contacts.data.SyncError
import fm.here.core.features.contacts.data.SyncResult

import kotlinx.collections.immutable.PersistentList

public object Contacts {
  public sealed interface Event : CircuitUiEvent {
    public data object GoBack : Event
    public data object RequestContactsPermission : Event
    public data object SyncContacts : Event
  }

  public data class State(
      public val buildContactPhotoUri: (Long) -> Uri,
      public val permissionStatus: PermissionStatus,
      public val contacts: PersistentList<Contact>,
      public val syncStatus: SyncStatus,
      public val send: (Event) -> Unit,
  ) : CircuitUiState {
    public companion object {
      /**
       * Starting point before anything is loaded: permission denied without a rationale, no
       * contacts, sync not started, a send that ignores events, and Uri.EMPTY for every photo id.
       */
      public val EMPTY: State = State(
          buildContactPhotoUri = { Uri.EMPTY },
          permissionStatus = PermissionStatus.Denied(shouldShowRationale = false),
          contacts = emptyImmutableList(),
          syncStatus = SyncStatus.NotStarted,
          send = {},
      )
    }
  }

  public sealed interface SyncStatus {
    public data object NotStarted : SyncStatus
    public data object InProgress : SyncStatus
    /**
     * Holds the outcome once a sync has finished, either a SyncResult or a SyncError.
     */
    public data class Completed(
      public val result: ResultOrError<SyncResult, SyncError>,
    ) : SyncStatus
  }
}
