/*
 * Draws the contacts screen from the presenter's state: a permission prompt until READ_CONTACTS is
 * granted, then a scrolling list of contact rows. Taps and the sync button send events back
 * through state.send, while the visibility of both dialogs lives in local remembered state. A sync
 * result arrives as a new syncStatus value. An effect keyed on it either raises the success dialog
 * or shows a failure toast, and the dialog reads the same Completed result to print its counts.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package fm.here.advanced.features.contacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.shouldShowRationale
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.contacts.data.Contact
import fm.here.design.components.AlertDialog
import fm.here.design.components.Button
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.contacts.ContactRow
import fm.here.design.padding.PaddingValuesSides
import fm.here.design.padding.take
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.ScreenPreviews
import fm.here.uicore.toast.rememberToaster

/**
 * Connects the Circuit Ui contract to ContactsContent, passing the state and modifier through
 * unchanged.
 */
object ContactsUi : Ui<Contacts.State> {
    @Composable
    override fun Content(state: Contacts.State, modifier: Modifier) {
        ContactsContent(state, modifier)
    }
}

@Composable
fun ContactsContent(state: Contacts.State, modifier: Modifier = Modifier) {
    // Success dialog state
    var showSuccessDialog by remember { mutableStateOf(false) }

    // Both conditions must hold. Starting another sync switches the status to InProgress, which
    // hides the dialog even while the flag is still true.
    if (showSuccessDialog && state.syncStatus is Contacts.SyncStatus.Completed) {
        AlertDialog(
            onDismissRequest = { showSuccessDialog = false },
            confirmButton = {},
            text = {
            val result = (state.syncStatus as Contacts.SyncStatus.Completed).result.result!!
            Text(
                """
          Added: ${result.contactsAdded}
          Deleted: ${result.contactsDeleted}
          Found by email: ${result.foundByEmailHash.size}
          Found by phone: ${result.foundByPhoneHash.size}
        """.trimIndent()
            )
        })
    }

    // Contact detail dialog
    var showContactDialog by remember { mutableStateOf<Contact?>(null) }
    // showContactDialog holds the tapped contact, and null means the dialog is closed. Dismissing
    // resets it to null.
    if (showContactDialog != null) {
        AlertDialog(
            onDismissRequest = { showContactDialog = null },
            confirmButton = {},
            text = {
            showContactDialog?.let { contact ->
                if (contact.emails.isNotEmpty()) {
                    // Each section appears only when its list is non-empty, so a contact with no
                    // emails and no phones opens a dialog with no text.
                    Text(
                        "Emails:\n${contact.emails.joinToString("\n") { it.address }}",
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    )
                }
                if (contact.phones.isNotEmpty()) {
                    Text(
                        "Phones:\n${contact.phones.joinToString("\n") { it.number }}",
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    )
                }
            }
        })
    }

    val toaster = rememberToaster()
    // Runs once for each new syncStatus value. NotStarted and InProgress need no side effect here.
    LaunchedEffect(state.syncStatus) {
        when (val status = state.syncStatus) {
            is Contacts.SyncStatus.NotStarted -> {
                // Do nothing
            }
            is Contacts.SyncStatus.InProgress -> {
                // Do nothing
            }
            is Contacts.SyncStatus.Completed -> {
                val result = status.result
                if (result.result != null) {
                    // Setting only the flag is enough, because the dialog body reads its counts
                    // straight from state.syncStatus.
                    showSuccessDialog = true
                }
                if (result.error != null) {
                    // Checked separately from result, so a result that carries both a value and an
                    // error shows the dialog and the toast.
                    toaster.show("😭 Failed: ${result.error!!.message}")
                }
            }
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { topBarContentPadding ->
            TopBar(
                title = "Contacts (${state.contacts.size})",
                onBackClick = { state.send(Contacts.Event.GoBack) },
                modifier = Modifier.padding(topBarContentPadding),
                actions = {
                    val enabled =
                        state.contacts.isNotEmpty() &&
                            state.syncStatus !is Contacts.SyncStatus.InProgress
                    IconButton(
                        onClick = { state.send(Contacts.Event.SyncContacts) },
                        enabled = enabled,
                    ) { ComposableSingletonsContactsUi.syncContactsIcon() }
                },
            )
        },
        content = { contentPadding ->
            when (state.permissionStatus) {
                is PermissionStatus.Granted -> {
                    // Top padding is applied outside the list, while bottom and horizontal padding
                    // are content padding, so the last rows can scroll clear of the bottom inset
                    // instead of being clipped.
                    LazyColumn(
                        modifier = Modifier.padding(contentPadding.take(PaddingValuesSides.Top)),
                        contentPadding = contentPadding.take(PaddingValuesSides.Bottom + PaddingValuesSides.Horizontal),
                    ) {
                        // Rows are keyed by contact id so they keep their identity across reloads.
                        // A LazyColumn rejects duplicate keys, so ids must be unique.
                        items(state.contacts, key = { it.id }) { contact ->
                            ContactsRow(contact, state) { showContactDialog = contact }
                        }
                    }
                }
                else -> {
                    // Reached for every status other than Granted.
                    val rationaleState = state.permissionStatus
                    Box(modifier = Modifier.padding(contentPadding)) {
                        when {
                            // The request button is centred when the permission state asks for a
                            // rationale. Otherwise the screen also points the user to Settings.
                            rationaleState.shouldShowRationale -> {
                                // With a rationale pending, the button alone is centred in the
                                // box.
                                Button(
                                    onClick = {
                                        state.send(Contacts.Event.RequestContactsPermission)
                                    },
                                    modifier = Modifier.align(Alignment.Center),
                                ) { ComposableSingletonsContactsUi.grantPermissionLabel(this) }
                            }
                            else -> {
                                // Without a rationale, this message takes the centre, and the
                                // button below moves to the bottom edge.
                                Text(
                                    "Missing READ_CONTACTS permission. Go to Settings.",
                                    Modifier.align(Alignment.Center).padding(24.dp),
                                )
                                Button(
                                    onClick = {
                                        state.send(Contacts.Event.RequestContactsPermission)
                                    },
                                    modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp),
                                ) { ComposableSingletonsContactsUi.grantPermissionLabel(this) }
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * One contact with its photo, or initials behind it, and how many emails and phones it has. A tap
 * opens the detail dialog.
 */
@Composable
private fun ContactsRow(contact: Contact, state: Contacts.State, onClick: () -> Unit) {
    // The description has no singular form: 1 email and 0 phones reads "1 emails, 0 phones". The
    // photo URI comes from the repository's buildPhotoUri, passed down through the state.
    ContactRow(
        displayName = contact.displayName,
        description = "${contact.emails.size} emails, ${contact.phones.size} phones",
        givenName = contact.givenName,
        familyName = contact.familyName,
        photoUri = state.buildContactPhotoUri(contact.id),
        modifier = Modifier.clickable(onClick = onClick),
    ) {}
}

/**
 * Preview that renders the content on the design system's preview surface.
 */
@ScreenPreviews
@Composable
private fun ContactsContentPreview() {
    PreviewSurface {
        ComposableSingletonsContactsUi.contactsPreview()
    }
}
