/*
 * Builds the contacts screen state from the READ_CONTACTS permission, the contacts read from the
 * repository and the progress of a sync. Contacts load only once the permission is granted, sorted
 * by display name. UI events come back through the state's callback: GoBack pops the navigator,
 * RequestContactsPermission opens the system prompt, and SyncContacts starts a coroutine that
 * moves syncStatus from InProgress to Completed. The contacts list and the sync status are held in
 * remembered state, so they survive recomposition.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package fm.here.advanced.features.contacts

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.toImmutableList
import fm.here.core.features.contacts.ContactsManager
import fm.here.core.features.contacts.ContactsRepository
import fm.here.core.features.contacts.data.Contact
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.launch

class ContactsPresenter(
    private val contactsManager: ContactsManager,
    private val contactsRepository: ContactsRepository,
    private val navigator: Navigator,
) : Presenter<Contacts.State> {

    @Composable
    override fun present(): Contacts.State {
        val scope = rememberCoroutineScope()
        // The grant callback is empty because the LaunchedEffect below reacts to status changes
        // instead.
        val contactsPermission = rememberPermissionState(permission = Manifest.permission.READ_CONTACTS) {}
        var syncStatus by remember { mutableStateOf<Contacts.SyncStatus>(Contacts.SyncStatus.NotStarted) }
        var contacts: PersistentList<Contact> by remember { mutableStateOf(emptyImmutableList()) }

        // Keyed on the permission status, so the read runs again each time the status changes. A
        // later revocation does not clear the list, because there is no branch that empties it.
        LaunchedEffect(contactsPermission.status) {
            if (contactsPermission.status is PermissionStatus.Granted) {
                // A repository returning "Bea", "Al" yields "Al", "Bea" here, and the list is
                // stored as a persistent list.
                contacts = contactsRepository.read().sortedBy(Contact::displayName).toImmutableList()
            }
        }

        return Contacts.State(
            buildContactPhotoUri = contactsRepository::buildPhotoUri,
            permissionStatus = contactsPermission.status,
            contacts = contacts,
            syncStatus = syncStatus,
        ) { event ->
            when (event) {
                is Contacts.Event.GoBack -> navigator.pop()
                is Contacts.Event.RequestContactsPermission -> contactsPermission.launchPermissionRequest()
                is Contacts.Event.SyncContacts -> scope.launch {
                    // InProgress makes the UI disable the sync button until Completed is set,
                    // which stops overlapping syncs.
                    syncStatus = Contacts.SyncStatus.InProgress
                    // Sends whatever list is loaded when the event fires. The scope belongs to
                    // this composition, so leaving the screen cancels the sync.
                    val result = contactsManager.sync(contacts)
                    syncStatus = Contacts.SyncStatus.Completed(result)
                }
            }
        }
    }
}
