/*
 * Renders the welcome screen's revived-room invitation UI as two composables.
 * RevivedInvitationCard keeps no state of its own: it draws whatever the given invitation state
 * holds, and it passes join, retry and dismiss clicks back to the caller through callbacks.
 * RevivedRoomLinkField keeps its text and error flag in saveable state. When its button is
 * clicked, it hands the text to RevivedInvitations.offer and uses the Boolean result to clear the
 * field or show an error.
 */
package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.core.features.lobby.RevivedInvitations
import fm.here.core.features.lobby.RevivedRoomsManager
import fm.here.design.components.Button
import fm.here.design.components.TextField
import fm.here.design.components.Text
import fm.here.ui.R

/**
 * Confirmation card for a revived room invitation: shows the checking state while
 * [invitation] resolves, then the resolved room or an error
 * ([RevivedRoomsManager.Error]), with the join, retry and dismiss actions.
 */
@Composable
fun RevivedInvitationCard(
    invitation: RevivedRoomsManager.Invitation,
    inOtherRoom: Boolean,
    busy: Boolean,
    enabled: Boolean,
    onAccept: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.revived_invitation_title),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // Copying room into a local val lets the null checks here and at the join button
        // smart-cast it.
        val room = invitation.room
        when {
            // Resolving is checked first, so while it is true no room details show, even if a room
            // is already set.
            invitation.resolving ->
                Text(stringResource(R.string.revived_invitation_checking))
            room != null -> {
                // A null or blank title falls back to the untitled string; for example, a title of
                // "  " shows as untitled.
                val title = room.title?.takeIf { it.isNotBlank() }
                    ?: stringResource(R.string.revived_untitled_room)
                Text(stringResource(R.string.revived_invitation_room, title))
                // The hint depends on whether the user is already a member of the room.
                Text(stringResource(
                    if (room.isMember) R.string.revived_invitation_member_hint
                    else R.string.revived_invitation_join_hint
                ))
                // Warn that joining leaves the room the user is currently in.
                if (inOtherRoom) {
                    Text(stringResource(R.string.revived_invitation_leaves_room))
                }
            }
        }
        // The error is shown apart from the when above, so it can appear next to the checking text
        // or the room details.
        invitation.error?.let { error ->
            when (error) {
                // NotFound and NoPermission get their own messages, and every other error is drawn
                // by RoomError.
                RevivedRoomsManager.Error.NotFound ->
                    Text(stringResource(R.string.revived_invitation_not_found))
                RevivedRoomsManager.Error.NoPermission ->
                    Text(stringResource(R.string.revived_invitation_denied))
                else -> RoomError(error)
            }
        }
        // Join appears whenever a room is present, even while an error is shown.
        if (room != null) {
            // Join is disabled if the screen is disabled, the caller is busy or entry is under
            // way; during entry it also shows a progress indicator.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled && !busy && !invitation.entering,
                progressIndicator = invitation.entering,
                onClick = onAccept,
            ) { Text(stringResource(R.string.revived_invitation_join_action)) }
        }
        // Retry is offered only for the errors that fall through to RoomError above, so NotFound
        // and NoPermission have no retry.
        if (invitation.error != null &&
            invitation.error != RevivedRoomsManager.Error.NotFound &&
            invitation.error != RevivedRoomsManager.Error.NoPermission
        ) {
            // Unlike join, retry ignores busy.
            Button(enabled = enabled && !invitation.entering, onClick = onRetry) {
                Text(stringResource(R.string.revived_invitation_retry))
            }
        }
        // Dismiss ignores enabled and busy and is blocked only while entering.
        Button(enabled = !invitation.entering, onClick = onDismiss) {
            Text(stringResource(R.string.revived_invitation_dismiss))
        }
    }
}

/** Field that offers a pasted or typed revived-room link to [invitations]; a link that
 *  is not accepted shows an error until the text is edited. */
@Composable
fun RevivedRoomLinkField(invitations: RevivedInvitations, enabled: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // rememberSaveable keeps the typed link and the error flag across recreation such as
        // rotation.
        var link by rememberSaveable { mutableStateOf("") }
        var invalid by rememberSaveable { mutableStateOf(false) }
        // Any edit clears the invalid flag, so the error stays only until the text changes.
        TextField(
            value = link,
            onValueChange = {
                link = it
                invalid = false
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            label = stringResource(R.string.revived_room_link),
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Uri,
            ),
            maxLines = 1,
            limit = 2048,
        )
        if (invalid) {
            Text(stringResource(R.string.revived_room_link_invalid))
        }
        // The button needs non-blank text, so offer never gets an empty or whitespace-only link.
        // An accepted link clears the field, and a rejected one keeps the text and shows the
        // error.
        Button(
            enabled = enabled && link.isNotBlank(),
            onClick = {
                if (invitations.offer(link)) link = "" else invalid = true
            },
        ) { Text(stringResource(R.string.welcome_join_room_by_link)) }
    }
}
