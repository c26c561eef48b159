/*
 * Renders the list of group members and lets a group owner remove other members after a
 * confirmation dialog. The presenter-supplied state picks one of three screens: loading, error or
 * the member list. Events such as back, member taps and removals go out only through the send
 * callback of the loaded state. Which member is pending confirmation is local UI state, so it is
 * never sent to the presenter until the owner confirms.
 */
package fm.here.ui.features.groups.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.immutableSetOf
import fm.here.core.data.toImmutableList
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.IconButton
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.groups.settings.GroupMembers.Event
import fm.here.ui.features.groups.settings.GroupMembers.State
import fm.here.uicore.navigation.LocalHostType
import fm.here.uicore.navigation.isInSheet

/**
 * Circuit entry point that delegates straight to GroupMembersContent, which previews can also call
 * directly.
 */
object GroupMembersUi : Ui<GroupMembers.State> {
    @Composable
    override fun Content(state: GroupMembers.State, modifier: Modifier) {
        GroupMembersContent(state, modifier)
    }
}

@Composable
internal fun GroupMembersContent(
    state: GroupMembers.State,
    modifier: Modifier = Modifier,
) {
    // Inside a sheet the top bar gets no back handler (null), so no back button is wired to GoBack
    // there.
    val mode = LocalHostType.current
    val isInSheet = mode.isInSheet()
    LightTheme {
        Scaffold(
            modifier = modifier,
            background = ColorPainter(ColorPalette.white),
            contentColor = ColorPalette.black,
            topBar = { contentPadding ->
                TopBar(
                    title = stringResource(R.string.group_settings_group_members),
                    onBackClick = if (isInSheet) null else remember(state) {
                        {
                            // Only the loaded state carries a send callback, so a back tap during
                            // loading or error does nothing; remember(state) rebuilds the lambda
                            // whenever a new state arrives.
                            if (state is State.Loaded) {
                                state.send(Event.GoBack)
                            }
                        }
                    },
                    modifier = Modifier.padding(contentPadding),
                )
            },
        ) { contentPadding ->
            when (state) {
                is State.Error -> {
                    Box(
                        Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The error screen shows fixed text with no retry event.
                        Text(text = "Ooopps")
                    }
                }

                is State.Loading -> {
                    Box(
                        Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is State.Loaded -> {
                    // Only the loaded state receives the scaffold padding, which places the list
                    // below the top bar.
                    GroupRoomsContent(
                        contentPadding = contentPadding,
                        state = state,
                    )
                }
            }
        }
    }
}

@Composable
private fun GroupRoomsContent(
    contentPadding: PaddingValues,
    state: State.Loaded,
) {
    // Holds the member whose removal awaits confirmation; a non-null value shows the dialog, and
    // plain remember loses it on configuration change.
    var memberToRemove: UserSummary? by remember { mutableStateOf(null) }

    LazyColumn(
        modifier = Modifier
            .padding(contentPadding),
    ) {
        // The key is built from the member id, so animateItem can follow rows as members come and
        // go; ids must be unique, because duplicate keys fail in LazyColumn.
        items(
            state.members.toImmutableList(),
            key = { "member:${it.id}" },
        ) { member ->

            UserRow(
                avatar = { UserAvatar(member, Modifier.size(60.dp)) },
                displayName = member.displayName,
                username = member.username,
                modifier = Modifier
                    .clickable { state.send(Event.OnMemberClick(member.id)) }
                    .padding(horizontal = 24.dp, vertical = 8.dp)
                    .fillMaxWidth()
                    .animateItem(),
            ) {
                // A pending removal shows a spinner instead of the button, which blocks a second
                // request for the same member.
                if (state.membersBeingRemoved.contains(member.id)) {
                    CircularProgressIndicator()
                } else if (state.isOwner && state.userId != member.id) {
                    IconButton(
                        onClick = { memberToRemove = member },
                        content = {
                            Icon(Icons.Filled.PersonRemove, null, modifier = Modifier.size(18.dp), tint = ColorPalette.hereRed)
                        },
                    )
                }
            }
        }
    }

    // Confirming sends OnRemoveMember and then closes the dialog; dismissing only closes it, so
    // nothing reaches the presenter.
    memberToRemove?.let {
        RemoveMemberConfirmationDialog(
            it,
            onDismiss = { memberToRemove = null },
            onConfirm = {
                state.send(Event.OnRemoveMember(it.id))
                memberToRemove = null
            },
        )
    }
}

/**
 * The confirm button is plain and the deny button is emphasized; the title uses the display name,
 * falls back to the username, and ends up empty when both are null.
 */
@Composable
internal fun RemoveMemberConfirmationDialog(
    user: UserSummary,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                text = stringResource(R.string.group_settings_remove_member_confirm),
                onClick = onConfirm,
            )
        },
        dismissButton = {
            AlertDialogButton(
                text = stringResource(R.string.group_settings_remove_member_deny),
                onClick = onDismiss,
                style = AlertDialogButtonStyle.Emphasized,
            )
        },
        title = {
            Text(
                stringResource(
                    R.string.group_settings_remove_member_text,
                    user.displayName ?: user.username.orEmpty(),
                ),
            )
        },
        icon = { UserAvatar(user) },
    )
}

/**
 * Six members with ids "0" to "5": the owner is "0", so row 0 has no button, row 1 shows a spinner
 * and rows 2 to 5 show remove buttons.
 */
@Preview
@Composable
fun GroupMembersPreview() {
    val members = (0..5).map { i ->
        UserSummary.EMPTY.copy(
            id = UserId(i.toString()),
            displayName = "User $i",
            username = "User$i",
        )
    }
    PreviewSurface {
        GroupMembersContent(
            state = State.Loaded.EMPTY.copy(
                isOwner = true,
                members = members.toImmutableList(),
                membersBeingRemoved = immutableSetOf(members[1].id),
                userId = members[0].id,
            ),
        )
    }
}

/**
 * Shows the dialog for an empty user, so the title gets an empty name, and both buttons do
 * nothing.
 */
@Preview
@Composable
fun RemoveGroupMemberDialogPreview() {
    PreviewSurface {
        RemoveMemberConfirmationDialog(
            UserSummary.EMPTY,
            onDismiss = {},
            onConfirm = {},
        )
    }
}
