/*
 * Renders the group settings row of action buttons and the confirmation dialogs that some of them
 * open. ActionButtonsRow reads the Notifications and LeaveInfo state and turns most taps directly
 * into an Event passed to send. Delete and leave are different: a tap first sets a remembered
 * local flag that shows a dialog, and only confirming that dialog clears the flag and sends
 * DeleteGroup or LeaveGroup. SettingsActionButton draws every button, swapping its icon for a
 * spinner and disabling clicks while its operation is in progress. The preview functions render
 * each dialog on its own with a local background.
 */
package fm.here.ui.features.groups.settings

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.groups.settings.GroupSettings.Event
import fm.here.ui.features.groups.settings.GroupSettings.State.LeaveInfo
import fm.here.ui.features.groups.settings.GroupSettings.State.Notifications
import fm.here.ui.features.groups.settings.GroupSettings.State.Notifications.Muted
import fm.here.ui.features.groups.settings.GroupSettings.State.Notifications.Unmuted

/**
 * Holds no group state of its own beyond the dialog visibility flags; every real change goes out
 * through send. Each button gets weight(1f, fill = false), so it may take up to an equal share of
 * the row's width but can be narrower, and SpaceBetween spreads the leftover space between
 * buttons.
 */
@Composable
internal fun ActionButtonsRow(
    notifications: Notifications,
    leaveInfo: LeaveInfo,
    hasFriends: Boolean,
    groupBackground: MediaSource?,
    send: (Event) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
) {
    // contentPadding is applied after the caller's modifier, so it pads inside whatever size or
    // background the caller sets.
    Row(
        modifier = modifier.padding(contentPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The add-friends button is left out entirely when hasFriends is false, so the row then
        // holds three buttons instead of four.
        if (hasFriends) {
            SettingsActionButton(
                onClick = remember(send) { { send(Event.OnAddFriendsClick) } },
                icon = Icons.addFriend,
                text = stringResource(R.string.group_settings_add_friends),
                modifier = Modifier.weight(1f, fill = false),
            )
        }
        // The icon follows the current state, for example Icons.mute while Muted.
        val muteIcon = when (notifications) {
            is Muted -> Icons.mute
            is Unmuted -> Icons.unmute
        }
        // The label names the action a tap performs, so a Muted group shows the unmute text.
        val muteText = when (notifications) {
            is Muted -> stringResource(R.string.group_settings_unmute)
            is Unmuted -> stringResource(R.string.group_settings_mute)
        }
        // ToggleNotifications carries no target state, so the receiver of the event decides the
        // direction. While notifications.updating is true, the button shows a spinner and ignores
        // taps.
        SettingsActionButton(
            onClick = remember(send) { { send(Event.ToggleNotifications) } },
            icon = muteIcon,
            text = muteText,
            modifier = Modifier.weight(1f, fill = false),
            inProgress = notifications.updating,
        )
        SettingsActionButton(
            onClick = remember(send) { { send(Event.OnShareLinkClick) } },
            icon = Icons.share,
            text = stringResource(R.string.group_settings_share_link),
            modifier = Modifier.weight(1f, fill = false),
        )
        // Owners get delete and everyone else gets leave. The dialog flags are declared inside
        // each branch, so if isOwner changes, the newly composed branch starts with its flags at
        // false.
        if (leaveInfo.isOwner) {
            var showDeleteConfirmation by remember { mutableStateOf(false) }
            var showRemoveMembersFirst by remember { mutableStateOf(false) }
            SettingsActionButton(
                onClick = remember(leaveInfo) {
                    {
                        // When canBeDeleted is false, the tap only explains that members must be
                        // removed first and sends nothing.
                        if (leaveInfo.canBeDeleted) {
                            showDeleteConfirmation = true
                        } else {
                            showRemoveMembersFirst = true
                        }
                    }
                },
                icon = Icons.delete,
                text = stringResource(R.string.group_settings_delete_group),
                modifier = Modifier.weight(1f, fill = false),
                iconTint = ColorPalette.hereRed,
                inProgress = leaveInfo.inProgress,
            )

            // Dismissing, whether by the button or outside the dialog, only clears the flag.
            if (showDeleteConfirmation) {
                DeleteConfirmationDialog(
                    groupBackground,
                    onDismiss = remember { { showDeleteConfirmation = false } },
                    onConfirm = remember(send) {
                        {
                            // The flag is cleared before the event is sent, so the dialog closes
                            // right away while the delete runs, and progress shows on the button
                            // through leaveInfo.inProgress.
                            showDeleteConfirmation = false
                            send(Event.DeleteGroup)
                        }
                    },
                )
            }

            // This dialog is informational only: its single button and an outside dismiss both
            // just clear the flag.
            if (showRemoveMembersFirst) {
                RemoveMembersFirstDialog(
                    onDismiss = remember { { showRemoveMembersFirst = false } },
                )
            }
        } else {
            // Leaving needs no precondition check here, so a tap always opens the confirmation
            // dialog.
            var showLeaveConfirmation by remember { mutableStateOf(false) }
            SettingsActionButton(
                onClick = remember { { showLeaveConfirmation = true } },
                icon = Icons.leave,
                text = stringResource(R.string.group_settings_leave_group),
                modifier = Modifier.weight(1f, fill = false),
                inProgress = leaveInfo.inProgress,
            )

            if (showLeaveConfirmation) {
                LeaveConfirmationDialog(
                    groupBackground,
                    onDismiss = remember { { showLeaveConfirmation = false } },
                    onConfirm = remember(send) {
                        {
                            // As with delete, the dialog closes before LeaveGroup is sent, and the
                            // button's spinner then reflects leaveInfo.inProgress.
                            showLeaveConfirmation = false
                            send(Event.LeaveGroup)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Draws a 36 dp visual, then a 16 dp gap, then a centred label. The whole column is the tap
 * target, and contentPadding is applied inside the clickable area so the padding also responds to
 * touches.
 */
@Composable
private fun SettingsActionButton(
    onClick: () -> Unit,
    icon: Painter,
    text: String,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(8.dp),
    textColor: Color = ColorPalette.black,
    iconTint: Color = ColorPalette.faintBlack,
    inProgress: Boolean = false,
) {
    // clickable comes before padding in the chain, which makes the padded area part of the touch
    // target.
    Column(
        modifier = modifier
            .clickable(enabled = !inProgress, onClick = onClick)
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Cross-fades between the icon and the spinner whenever inProgress changes. The fixed 36
        // dp size keeps the label from shifting during the swap. The transition spec is remembered
        // so it is not rebuilt on every recomposition.
        AnimatedContent(
            targetState = inProgress,
            modifier = Modifier.size(36.dp),
            label = "inProgress",
            transitionSpec = remember { { fadeIn() togetherWith fadeOut() } },
        ) { progress ->
            if (progress) {
                // The spinner uses the same 36 dp size as the icon it replaces.
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = ColorPalette.herePurple
                )
            } else {
                // contentDescription is null, so the text below is what describes the button.
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp),
                    tint = iconTint,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // Labels are capped at two lines, so longer text is cut off.
        Text(
            text = text,
            color = textColor,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
        )
    }
}

/**
 * Both the dismiss button and a dismiss request call onDismiss. Only the confirm button calls
 * onConfirm. The dismiss button uses the Emphasized style.
 */
@Composable
private fun LeaveConfirmationDialog(
    background: MediaSource?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The group background is passed straight to Image, clipped to 12 dp rounded corners and
    // cropped to fill.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                stringResource(R.string.group_settings_button_leave_group),
                onClick = onConfirm
            )
        },
        dismissButton = {
            AlertDialogButton(
                stringResource(R.string.button_no_way),
                onClick = onDismiss,
                style = AlertDialogButtonStyle.Emphasized
            )
        },
        title = {
            Text(stringResource(R.string.group_settings_leave_confirmation_title))
        },
        icon = {
            Image(background, null, Modifier.clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
        }
    )
}

/**
 * Renders the leave dialog with no-op callbacks inside PreviewSurface.
 */
@Preview(showBackground = true)
@Composable
private fun LeaveConfirmationDialogPreview() {
    PreviewSurface(
        content = {
            LeaveConfirmationDialog(
                background = MediaSource.Local(R.drawable.here_background),
                onDismiss = {},
                onConfirm = {}
            )
        }
    )

}

/**
 * Same structure as the leave dialog, but the confirm button uses the Destructive style, and the
 * dismiss label is a literal string rather than a resource.
 */
@Composable
private fun DeleteConfirmationDialog(
    background: MediaSource?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                stringResource(R.string.button_do_it),
                onClick = onConfirm,
                style = AlertDialogButtonStyle.Destructive
            )
        },
        dismissButton = {
            AlertDialogButton("No way!", onClick = onDismiss)
        },
        title = {
            Text(stringResource(R.string.group_settings_delete_confirmation_title))
        },
        icon = {
            Image(background, null, Modifier.clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
        }
    )
}

/**
 * Renders the delete dialog with no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
private fun DeleteConfirmationDialogPreview() {
    PreviewSurface(
        content = {
            DeleteConfirmationDialog(
                background = MediaSource.Local(R.drawable.here_background),
                onDismiss = {},
                onConfirm = {}
            )
        }
    )

}

/**
 * Takes no background parameter and always shows the local here_background image. Its only button
 * dismisses the dialog.
 */
@Composable
private fun RemoveMembersFirstDialog(
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                stringResource(R.string.button_got_it),
                onClick = onDismiss,
            )
        },
        title = {
            Text(stringResource(R.string.group_settings_delete_requires_removing_members_alert_text))
        },
        icon = {
            Image(
                MediaSource.Local(R.drawable.here_background),
                null,
                Modifier.clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
        },
    )
}

/**
 * Renders the remove-members dialog with a no-op dismiss.
 */
@Preview(showBackground = true)
@Composable
private fun RemoveMembersFirstDialogPreview() {
    PreviewSurface(
        content = {
            RemoveMembersFirstDialog(onDismiss = {})
        }
    )
}
