package fm.here.ui.features.welcome

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fm.here.api.features.social.service.LocalPerson
import fm.here.core.features.social.RevivedChatsManager
import fm.here.design.components.Button
import fm.here.design.theme.ColorPalette

@Composable
private fun FlowRowScope.DraftButtons(
    manager: RevivedChatsManager,
    enabled: Boolean,
    busy: Boolean,
    titleDraft: String,
) {
    Button(
        onClick = manager::saveDraft,
        isEnabled = enabled && !busy && titleDraft.isNotBlank(),
        isLoading = busy,
    ) { Text(SOCIAL_STRINGS.save) }
    // Cancel ignores enabled and is blocked only while busy, so a draft can always be abandoned
    // unless a save is running.
    Button(
        onClick = manager::stopDrafting,
        isEnabled = !busy,
    ) { Text(SOCIAL_STRINGS.cancel) }
}

private fun toggleMember(manager: RevivedChatsManager, friend: LocalPerson) {
    manager.toggleAddMember(friend.id)
}

@Composable
private fun FlowRowScope.MemberButtons(
    manager: RevivedChatsManager,
    enabled: Boolean,
    busy: Boolean,
    addDraft: Set<LocalPerson>,
) {
    // Adding needs at least one selected person.
    Button(
        onClick = manager::addMembers,
        isEnabled = enabled && !busy && addDraft.isNotEmpty(),
        isLoading = busy,
    ) { Text(SOCIAL_STRINGS.add) }
    Button(
        onClick = manager::stopAdding,
        isEnabled = !busy,
    ) { Text(SOCIAL_STRINGS.cancel) }
}

private fun confirmLeaveGroup(manager: RevivedChatsManager, confirmLeave: MutableState<Boolean>) {
    // The prompt is cleared before leaving, so the Leave button shows again instead of staying
    // armed if the user returns to this group.
    confirmLeave.value = false
    manager.leaveGroup()
}

@Composable
private fun FlowRowScope.ConversationButtons(
    conversation: RevivedChatsManager.Conversation,
    manager: RevivedChatsManager,
    enabled: Boolean,
    busy: Boolean,
    confirmLeave: MutableState<Boolean>,
) {
    // Without a custom title, the editor starts from the title derived from the members rather
    // than from an empty field.
    val title = conversation.title ?: groupTitle(null, conversation.members.values)
    Button(onClick = { manager.editTitle(title) }, isEnabled = enabled && !busy) {
        Text(SOCIAL_STRINGS.title)
    }
    Button(
        onClick = manager::startAdding,
        isEnabled = enabled && !busy,
    ) {
        Text(SOCIAL_STRINGS.add)
    }
    // Owners are never offered a way to leave.
    if (!conversation.isOwner) {
        // Members other than the owner confirm once before leaving.
        if (confirmLeave.value) {
            Button(
                onClick = { confirmLeaveGroup(manager, confirmLeave) },
                isEnabled = enabled && !busy,
                containerColor = ColorPalette.hereRed,
                contentColor = ColorPalette.white,
                isLoading = busy,
            ) {
                Text(SOCIAL_STRINGS.confirmLeave)
            }
        } else {
            Button(onClick = { confirmLeave.value = true }, isEnabled = enabled && !busy) {
                Text(SOCIAL_STRINGS.leave)
            }
        }
    }
}
