package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.ConfirmDialog
import fm.here.design.components.PrimaryButton
import fm.here.design.components.SecondaryButton
import fm.here.design.components.SwitchRow
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.ui.R

// List content of the new-group screen: the name field, a header and one toggle per friend.
private fun LazyListScope.revivedNewGroupItems(
    friends: List<LocalPerson>,
    draft: RevivedChatsManager.GroupDraft,
    manager: RevivedChatsManager,
    enabled: Boolean,
) {
    item(key = "name") {
        TextField(
            value = draft.name,
            onValueChange = remember(manager) { { manager.updateGroupName(it) } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            enabled = enabled && !draft.saving,
            label = stringResource(R.string.revived_group_name_optional),
            maxLength = 100,
        )
    }
    item(key = "header") {
        // With no friends this slot shows the empty message instead of the header.
        if (friends.isEmpty()) {
            RevivedStateMessage(message = stringResource(R.string.revived_group_no_friends))
        } else {
            RevivedSectionHeader(title = stringResource(R.string.revived_group_pick_friends))
        }
    }
    // Keyed by friend id so a row keeps its state and position when the list changes.
    items(
        items = friends,
        key = { it.id },
    ) { friend ->
        FriendToggle(
            friend = friend,
            checked = friend.id in draft.selected,
            enabled = enabled && !draft.saving,
            onToggle = remember(manager, friend) { { manager.toggleGroupMember(friend) } },
        )
    }
}

/**
 * One friend row whose whole width toggles membership; the click reports no new value, so the
 * manager decides the resulting state.
 */
@Composable
private fun FriendToggle(
    friend: LocalPerson,
    checked: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    // The switch gets no handler of its own and the row's toggleable handles every click, so one
    // tap flips the state once and reads as a single Switch to accessibility.
    SwitchRow(
        label = displayName(friend),
        checked = checked,
        onCheckedChange = null,
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = remember(onToggle) { { _: Boolean -> onToggle() } },
            )
            .padding(horizontal = 16.dp),
        enabled = enabled,
    )
}

/**
 * Edit-name, add-members and leave controls for a group conversation; a chat with no groupId
 * renders nothing.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RevivedGroupControls(
    conversation: RevivedChatsManager.Conversation,
    friends: List<LocalPerson>,
    enabled: Boolean,
    manager: RevivedChatsManager,
) {
    if (conversation.groupId == null) return
    val busy = conversation.groupBusy
    val titleDraft = conversation.titleDraft
    val addDraft = conversation.addDraft
    // Keyed on chatId so an open leave dialog does not carry over to another conversation.
    var confirmLeave by remember(conversation.chatId) { mutableStateOf(false) }

    when {
        // An open title draft wins over an open add-members draft, so only one edit mode is shown
        // at a time.
        titleDraft != null -> {
            TextField(
                value = titleDraft,
                onValueChange = remember(manager) { { manager.editTitle(it) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled && !busy,
                label = stringResource(R.string.revived_group_name),
                maxLength = 100,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Cancel ignores enabled and is blocked only while busy.
                TextButton(
                    onClick = remember(manager) { { manager.cancelEditTitle() } },
                    enabled = !busy,
                ) { Text(stringResource(R.string.revived_action_cancel)) }
                // Keyed on titleDraft so the saved text is the latest typed value, not the value
                // at first composition.
                PrimaryButton(
                    text = stringResource(R.string.action_save),
                    onClick = remember(manager, titleDraft) {
                        { manager.saveTitle(titleDraft) }
                    },
                    enabled = enabled && !busy,
                )
            }
        }
        addDraft != null -> {
            // Only friends not already in the group can be added; with none left, the message
            // shows but Cancel stays available.
            val candidates = friends.filter { it.id !in conversation.members }
            if (candidates.isEmpty()) {
                Text(stringResource(R.string.revived_group_no_more_friends))
            }
            candidates.forEach { friend ->
                FriendToggle(
                    friend = friend,
                    checked = friend.id in addDraft,
                    enabled = enabled && !busy,
                    onToggle = remember(manager, friend) { { manager.toggleGroupAddMember(friend) } },
                )
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                TextButton(
                    onClick = remember(manager) { { manager.finishAddMembers() } },
                    enabled = !busy,
                ) { Text(stringResource(R.string.revived_action_cancel)) }
                // Disabled until at least one friend is picked.
                PrimaryButton(
                    text = stringResource(R.string.revived_group_add_members),
                    onClick = remember(manager, addDraft) {
                        { manager.addMembers(addDraft) }
                    },
                    enabled = enabled && addDraft.isNotEmpty() && !busy,
                )
            }
        }
        else -> {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Starts the edit from the current title.
                SecondaryButton(
                    text = stringResource(R.string.revived_group_edit_name),
                    onClick = remember(manager, conversation) { { manager.editTitle(conversation.title) } },
                    enabled = enabled && !busy,
                )
                SecondaryButton(
                    text = stringResource(R.string.revived_group_add_members),
                    onClick = remember(manager) { { manager.startAddMembers() } },
                    enabled = enabled && !busy,
                )
                SecondaryButton(
                    text = stringResource(R.string.revived_group_leave),
                    onClick = { confirmLeave = true },
                    enabled = enabled && !busy,
                )
                // The dialog closes before the leave call, and groupId is read again at confirm
                // time.
                if (confirmLeave) {
                    ConfirmDialog(
                        title = stringResource(R.string.revived_group_leave),
                        message = stringResource(R.string.revived_group_leave_confirm),
                        confirmText = stringResource(R.string.revived_group_leave),
                        onConfirm = {
                            confirmLeave = false
                            conversation.groupId?.let { manager.leaveGroup(it) }
                        },
                        onDismiss = { confirmLeave = false },
                    )
                }
            }
        }
    }
}
