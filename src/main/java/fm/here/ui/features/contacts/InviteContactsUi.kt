/*
 * Draws the sheet for inviting phone contacts. InviteContactsUi passes the Circuit state to
 * InviteContactsContent, which asks for the contacts permission once on entry and lays out
 * ContactsPageContent inside a scaffold. ContactsPageContent chooses what to show from the state's
 * flags and lists. Every user action returns to the presenter as an InviteContacts.Event through
 * the state's send callback, so these composables hold no state of their own and only reflect what
 * the presenter publishes.
 */
package fm.here.ui.features.contacts

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.slack.circuit.runtime.ui.Ui
import fm.here.core.features.contacts.data.Contact
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.FatAliens
import fm.here.design.components.ListHeaderRow
import fm.here.design.components.Scaffold
import fm.here.design.components.SmallButton
import fm.here.design.components.Text
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.PreviewSurface
import fm.here.design.util.BottomSheetPreview
import fm.here.ui.R
import fm.here.ui.features.friends.FriendAddButton
import fm.here.ui.features.friends.SentRequestStatus

public object InviteContactsUi : Ui<InviteContacts.State> {
    @Composable
    override fun Content(state: InviteContacts.State, modifier: Modifier) {
        InviteContactsContent(state = state, modifier = modifier)
    }
}

@Composable
internal fun InviteContactsContent(
    state: InviteContacts.State,
    modifier: Modifier = Modifier,
) {
    // Scaffold's content padding is applied first, then a 16dp horizontal inset, so the page never
    // draws under the scaffold's own areas.
    Scaffold({ }, modifier) { contentPadding ->
        LaunchedEffect(Unit) {
            // LaunchedEffect keyed on Unit runs once per entry into composition and is not
            // restarted by later states. The permission check therefore sees only the state
            // present when the sheet first appears.
            launchEffects(state)
        }
        // Declining the permission dialog closes the sheet by sending GoBack.
        ContactsPageContent(
            pageState = state,
            onPermissionsDenied = { state.send(InviteContacts.Event.GoBack) },
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
                .padding(horizontal = 16.dp)
        )
    }
}

/**
 * Shows exactly one body, checked in this order: the missing-permission explanation, the loading
 * view, the "none" text, or the two-section list. The permission dialog is drawn before these
 * checks, so it can appear on top of any of them, including the missing-permission text.
 */
@Composable
fun ContactsPageContent(
    pageState: InviteContacts.State,
    onPermissionsDenied: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The callback is read once so every row and dialog lambda below sends through the same
    // function.
    val send = pageState.send

    if (pageState.showContactsPermissionDialog) {
        // Both buttons close the dialog through the presenter before acting. Confirm then asks to
        // open app settings, while dismiss hands control to onPermissionsDenied.
        ContactsPermissionDialog(
            onConfirm = {
                send(InviteContacts.Event.DismissContactsPermissionDialog)
                send(InviteContacts.Event.LaunchAppSettings)
            },
            onDismiss = {
                send(InviteContacts.Event.DismissContactsPermissionDialog)
                onPermissionsDenied()
            }
        )
    }

    // Without permission, the early return skips the loading and list branches even if the state's
    // lists hold data.
    if (!pageState.hasContactsPermission) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.onboarding_contacts_enable_title),
                fontSize = 28.sp,
                fontWeight = FontWeight.W900,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.size(12.dp))
            Text(
                text = stringResource(R.string.onboarding_contacts_enable_subtitle),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
        return
    }

    // Either flag alone shows the loading view and hides any contacts already loaded.
    if (pageState.isLoadingContacts || pageState.isSyncingContacts) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FatAliens(Modifier.height(68.dp))
            Spacer(Modifier.size(12.dp))
            Text(
                text = stringResource(R.string.onboarding_contacts_loading),
                color = ColorPalette.halfWhite,
                fontSize = 14.sp,
                fontWeight = FontWeight.W700
            )
        }
    } else {
        // The "none" text appears only when both lists are empty. If just one is empty, only that
        // section and its header are left out.
        if (pageState.matchedUsers.isEmpty() && pageState.allContacts.isEmpty()) {
            Text(
                text = stringResource(R.string.onboarding_contacts_none),
                modifier = modifier.wrapContentSize()
            )
        } else {
            LazyColumn(modifier = modifier) {
                // The header shows the section size; for example, three matched users are
                // formatted into the string with the number 3.
                if (pageState.matchedUsers.isNotEmpty()) {
                    item {
                        ListHeaderRow(
                            text = stringResource(
                                R.string.onboarding_contacts_on_here_fmt,
                                pageState.matchedUsers.size
                            ),
                            contentPadding = PaddingValues(0.dp)
                        )
                    }
                }
                // The "matched:" prefix keeps these keys apart from the contact rows' keys, which
                // use the bare id, because LazyColumn needs keys that are unique across the whole
                // list.
                items(
                    pageState.matchedUsers,
                    key = { "matched:" + it.id }
                ) { user ->
                    UserSummaryRow(user, pageState.sentRequestStatuses[user.id], send)
                }
                if (pageState.allContacts.isNotEmpty()) {
                    item {
                        // The gap appears only when a matched-users section sits above this
                        // header.
                        if (pageState.matchedUsers.isNotEmpty()) {
                            Spacer(Modifier.size(16.dp))
                        }
                        ListHeaderRow(
                            text = stringResource(
                                R.string.onboarding_contacts_not_on_here_fmt,
                                pageState.allContacts.size
                            ),
                            contentPadding = PaddingValues(0.dp)
                        )
                    }
                }
                // A photo Uri is built from each contact's id every time its item composes.
                items(pageState.allContacts, key = { it.id }) { contact ->
                    ContactRow(contact, pageState.buildContactPhotoUri(contact.id), send)
                }
            }
        }
    }
}


/**
 * Asks for the contacts permission as soon as the sheet opens, unless it is already granted.
 */
private fun launchEffects(state: InviteContacts.State) {
    if (!state.hasContactsPermission) {
        state.send(InviteContacts.Event.RequestContactsPermission)
    }
}

/**
 * A contact who is already here, with the add-friend button. A user with no request status yet
 * counts as not a friend.
 */
@Composable
private fun UserSummaryRow(
    user: UserSummary,
    status: SentRequestStatus?,
    send: (InviteContacts.Event) -> Unit,
) {
    // The avatar is fixed at 60dp, and the trailing slot holds the friend button.
    UserRow(
        avatar = { UserAvatar(user, Modifier.size(60.dp)) },
        displayName = user.displayName,
        username = user.username,
        modifier = Modifier.padding(vertical = 8.dp),
    ) {
        // Tapping add only sends the user id. The button's displayed status changes only once the
        // presenter publishes a new sentRequestStatuses entry.
        FriendAddButton(
            onAddClick = { send(InviteContacts.Event.OnAddFriendClick(user.id)) },
            onMessageClick = {},
            status = status ?: SentRequestStatus.NotFriends,
        )
    }
}

/**
 * A contact who is not here yet, with its first phone number (or else email) and an invite button.
 */
@Composable
private fun ContactRow(
    contact: Contact,
    photoUri: Uri,
    send: (InviteContacts.Event) -> Unit,
) {
    // The fully qualified name calls the design-system row. An unqualified ContactRow here would
    // resolve to this private function and call itself.
    fm.here.design.components.contacts.ContactRow(
        displayName = contact.displayName,
        description = contact.phones.firstOrNull()?.number ?: contact.emails.firstOrNull()?.address,
        givenName = contact.givenName,
        familyName = contact.familyName,
        photoUri = photoUri,
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        // The whole contact is sent, so the presenter receives every phone and email, not only the
        // one shown.
        SmallButton(
            text = stringResource(R.string.onboarding_contacts_invite),
            onClick = { send(InviteContacts.Event.SendInvite(contact)) },
        )
    }
}


/**
 * Both back press and outside taps are disabled, so the dialog closes only through one of its two
 * buttons, and onDismiss is still wired as the dismiss request.
 */
@Composable
fun ContactsPermissionDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
        title = {
            Text(text = stringResource(R.string.onboarding_contacts_permission_dialog_title))
        },
        confirmButton = {
            AlertDialogButton(
                text = stringResource(R.string.onboarding_contacts_permission_dialog_confirm),
                onClick = onConfirm,
                style = AlertDialogButtonStyle.Emphasized,
            )
        },
        dismissButton = {
            AlertDialogButton(
                text = stringResource(R.string.onboarding_contacts_permission_dialog_dismiss),
                onClick = onDismiss,
            )
        },
        text = {
            Text(text = stringResource(R.string.onboarding_contacts_permission_dialog_text))
        }
    )
}

/**
 * Renders the full content in a preview surface with a sheet handle, using EMPTY unless another
 * state is passed.
 */
@BottomSheetPreview
@Composable
fun InviteContactsContentPreview(
    state: InviteContacts.State = InviteContacts.State.EMPTY,
) {
    PreviewSurface(sheetWithHandle = true) {
        InviteContactsContent(
            state = state,
        )
    }
}

@BottomSheetPreview
@Composable
fun InviteContactsContentPreview_Loading() {
    PreviewSurface(modifier = Modifier.fillMaxWidth(), sheetWithHandle = true) {
        InviteContactsContent(
            state = InviteContacts.State.EMPTY,
        )
    }
}

@BottomSheetPreview
@Composable
fun InviteContactsContentPreview_LoadedNoContacts() {
    PreviewSurface(modifier = Modifier.fillMaxWidth(), sheetWithHandle = true) {
        InviteContactsContent(
            state = InviteContacts.State.EMPTY,
        )
    }
}

@BottomSheetPreview
@Composable
fun InviteContactsContentPreview_LoadedContacts() {
    PreviewSurface(sheetWithHandle = true) {
        InviteContactsContent(
            state = InviteContacts.State.EMPTY,
        )
    }
}

/**
 * Shows the permission dialog alone with callbacks that do nothing.
 */
@Composable
private fun ContactsPermissionDialogPreview() {
    PreviewSurface {
        ContactsPermissionDialog(onConfirm = {}, onDismiss = {})
    }
}
