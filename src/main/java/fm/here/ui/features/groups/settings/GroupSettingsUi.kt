/*
 * Renders the group settings screen from a State supplied by the presenter: a spinner while
 * loading, a fallback message on error and, once loaded, a top bar, a scrollable body and a bottom
 * bar of buttons. Every user action becomes an Event passed to state.send, so the screen keeps no
 * data of its own beyond whether the confirmation dialog is visible. Leaving with unsaved changes
 * (canSave true), by the top-bar arrow or system back, first opens a confirmation dialog, and only
 * confirming sends GoBack. Name validation is worked out here for display only, with 50 characters
 * as the limit.
 */
package fm.here.ui.features.groups.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.slack.circuit.runtime.ui.Ui
import fm.here.base.data.UserId
import fm.here.core.data.immutableListOf
import fm.here.design.components.AlertDialog
import fm.here.design.components.AlertDialogButton
import fm.here.design.components.AlertDialogButtonStyle
import fm.here.design.components.Button
import fm.here.design.components.ButtonV1SizeModifier
import fm.here.design.components.CircularProgressIndicator
import fm.here.design.components.HorizontalDivider
import fm.here.design.components.Icon
import fm.here.design.components.Scaffold
import fm.here.design.components.Text
import fm.here.design.components.TextField
import fm.here.design.components.TextFieldStatus
import fm.here.design.components.TopBar
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.Image
import fm.here.design.media.MediaSource
import fm.here.design.padding.plus
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.FontOptions
import fm.here.design.theme.Icons
import fm.here.design.theme.LightTheme
import fm.here.design.theme.PreviewSurface
import fm.here.ui.R
import fm.here.ui.features.groups.settings.GroupSettings.Event
import fm.here.ui.features.groups.settings.GroupSettings.State
import fm.here.uicore.config.Config
import kotlinx.collections.immutable.PersistentList

/**
 * Circuit's Ui entry point only forwards to GroupContent, which previews also call directly.
 */
object GroupSettingsUi : Ui<GroupSettings.State> {
    @Composable
    override fun Content(state: GroupSettings.State, modifier: Modifier) {
        GroupContent(state = state, modifier = modifier)
    }
}

/**
 * Picks the content for each State subtype inside a light-themed scaffold; the top and bottom bars
 * draw only for Loaded, so Loading and Error show just the centered body.
 */
@Composable
fun GroupContent(state: GroupSettings.State, modifier: Modifier = Modifier) {
    LightTheme {
        Scaffold(
            modifier = modifier,
            background = ColorPainter(ColorPalette.white),
            contentColor = ColorPalette.black,
            topBar = { contentPadding ->
                if (state is GroupSettings.State.Loaded) {
                    // Remembered inside the Loaded branch, so the flag is discarded and starts
                    // false again if the state leaves Loaded and this branch leaves composition.
                    var showConfirmDialog by remember { mutableStateOf(false) }
                    // With pending edits the back arrow only opens the dialog; with none it sends
                    // GoBack at once.
                    TopBar(title = stringResource(R.string.group_settings_title),
                        onBackClick = {
                            if (state.canSave) {
                                showConfirmDialog = true
                            } else {
                                state.send(Event.GoBack)
                            }
                        },
                        modifier = Modifier.padding(contentPadding))

                    // Intercepts system back only while there are unsaved changes; when canSave is
                    // false this handler is disabled and back goes to the next enabled handler.
                    BackHandler(enabled = state.canSave) {
                        showConfirmDialog = true
                    }

                    // Confirming hides the dialog before sending GoBack, while dismissing only
                    // hides it, leaving the edits in place.
                    if (showConfirmDialog) {
                        UnsavedChangesConfirmationDialog(
                            background = state.background,
                            onDismiss = {
                                showConfirmDialog = false
                            },
                            onConfirm = {
                                showConfirmDialog = false
                                state.send(Event.GoBack)
                            }
                        )
                    }
                }
            },
            bottomBar = { contentPadding ->
                when (state) {
                    is State.Loaded -> {
                        // The bar receives the scaffold padding and combines it with its own
                        // inset.
                        SettingsBottomBar(state, contentPadding)
                    }

                    else -> {}
                }
            }
        ) { contentPadding ->

            when (state) {
                is State.Error -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Ooopps")
                    }
                }

                is State.Loading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                is State.Loaded -> {
                    // The scaffold padding is passed down so the body applies it itself.
                    LoadedContent(contentPadding = contentPadding, state = state)
                }
            }
        }
    }
}

/**
 * Asks whether to leave with unsaved edits: Leave is wired to onConfirm and the emphasized Stay
 * button to onDismiss, so the highlighted choice keeps the user on the screen. The group
 * background fills the text slot as a cropped image with 12dp rounded corners, and a null
 * background is handed to Image as is.
 */
@Composable
private fun UnsavedChangesConfirmationDialog(
    background: MediaSource?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AlertDialogButton(
                text = stringResource(R.string.group_settings_unsaved_changes_leave),
                onClick = onConfirm
            )
        },
        dismissButton = {
            AlertDialogButton(
                text = stringResource(R.string.group_settings_unsaved_changes_stay),
                onClick = onDismiss,
                style = AlertDialogButtonStyle.Emphasized
            )
        },
        text = {
            Image(
                source = background,
                contentDescription = null,
                modifier = Modifier.clip(
                    RoundedCornerShape(12.dp)
                ),
                contentScale = ContentScale.Crop
            )
        },
        title = {
            Text(stringResource(R.string.group_settings_unsaved_changes_title))
        }
    )
}

/**
 * Clickable members summary with up to two avatars, a title with names and a forward arrow. The
 * clickable modifier comes before the paddings, so the whole padded row, at least 48dp high, is
 * the touch target.
 */
@Composable
private fun GroupMembersRow(
    onClick: () -> Unit,
    members: PersistentList<UserSummary>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp, 0.dp)
) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .heightIn(min = 48.dp)
            .padding(contentPadding)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 38dp width keeps the text column in the same place whether zero, one or two
        // avatars are drawn, even though two 30dp avatars together are wider than it.
        Row(
            modifier = Modifier
                .requiredWidth(38.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            members.take(2).forEach { profile ->
                key(profile.id) {
                    UserAvatar(
                        profile.copy(onlineStatus = null),
                        modifier = Modifier.requiredSize(30.dp),
                        borderWidth = 2.dp,
                        borderColor = ColorPalette.white
                    )
                }
            }
        }

        Spacer(modifier = Modifier.width(16.dp))

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.group_settings_members),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // Summary by count: 0 gives an empty string, hidden below; 1 gives that member's name;
            // 2 fills the two-members string with both names; more fills the many-members string
            // with the first two names and the rest as a number, e.g. 5 members give 3. Missing
            // display names become empty strings.
            val membersText = when (members.size) {
                0 -> ""
                1 -> members.first().displayName.orEmpty()
                2 -> {
                    val firstName = members[0].displayName ?: ""
                    val secondName = members[1].displayName.orEmpty()
                    stringResource(R.string.group_settings_two_members, firstName, secondName)
                }

                else -> {
                    val firstName = members[0].displayName ?: ""
                    val secondName = members[1].displayName.orEmpty()
                    stringResource(R.string.group_settings_many_members, firstName, secondName, members.size - 2)
                }
            }

            // isNotBlank also hides the line when a lone member has no display name, not only when
            // the list is empty.
            if (membersText.isNotBlank()) {
                Text(
                    text = membersText,
                    color = ColorPalette.halfBlack,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2
                )
            }
        }

        Icon(
            Icons.arrowForward,
            contentDescription = null
        )
    }
}

/**
 * Scrollable body for the Loaded state, at most 320dp wide with children centered: action buttons,
 * a divider, the name field and the members row in that order. The feedback popup is composed
 * after the Column, outside its scroll.
 */
@Composable
private fun LoadedContent(contentPadding: PaddingValues, state: GroupSettings.State.Loaded) {
    // 32dp on both sides, shared by the action row, name field and members row so their edges line
    // up.
    val horizontalPadding = PaddingValues(32.dp, 0.dp)
    Column(
        modifier = Modifier
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .widthIn(max = 320.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The row receives state.send itself, so its buttons emit their own events without going
        // through this function.
        ActionButtonsRow(
            notifications = state.notifications,
            leaveInfo = state.leaveInfo,
            hasFriends = state.hasFriends,
            groupBackground = state.background,
            send = state.send,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = horizontalPadding
        )

        Spacer(modifier = Modifier.height(16.dp))

        HorizontalDivider(color = ColorPalette.faintBlack)

        Spacer(modifier = Modifier.height(32.dp))

        val name = state.name
        // Blank names, whitespace-only included, show the empty error; names longer than 50, e.g.
        // 51 characters, show the too-long error with 50 as its argument; any other name is
        // Default. The same 50 appears in the field's limit below, so the two must stay in step.
        val status = when {
            name.isBlank() -> {
                TextFieldStatus.Error(
                    stringResource(R.string.group_settings_group_name_empty)
                )
            }
            name.length > 50 -> {
                TextFieldStatus.Error(
                    stringResource(R.string.group_settings_group_name_too_long, 50)
                )
            }
            else -> TextFieldStatus.Default
        }
        // The field holds no text of its own: each edit sends SetNewName and the field shows
        // whatever name the next state carries. Editing is disabled while a save is in progress.
        TextField(
            value = state.name,
            onValueChange = { state.send(Event.SetNewName(it)) },
            modifier = Modifier.padding(horizontalPadding).fillMaxWidth(),
            enabled = !state.isSaving,
            label = stringResource(R.string.group_settings_group_name),
            textStyle = TextStyle(
                fontWeight = FontWeight.W800,
                fontSize = 24.sp,
                fontFamily = FontOptions.getOrDefault(state.primaryFont)
            ),
            status = status,
            limit = 50
        )

        Spacer(modifier = Modifier.height(16.dp))

        GroupMembersRow(
            onClick = { state.send(Event.OnMembersClick) },
            members = state.members,
            contentPadding = horizontalPadding
        )
    }

    // The popup ignores back presses and outside taps, so it stays until the state clears
    // showFeedbackSentMessage.
    if (state.showFeedbackSentMessage) {
        FeedbackSuccessPopup(state.config)
    }
}

/**
 * Centered banner on translucent dark purple with the feedback-success image taken from config
 * next to the success message.
 */
@Composable
private fun FeedbackSuccessPopup(config: Config) {
    Popup(
        alignment = Alignment.Center,
        properties = PopupProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Row(
            modifier = Modifier
                .background(
                    color = ColorPalette.darkPurple.copy(alpha = 0.75f),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                config.assets.groupsFeedbackSuccess,
                contentDescription = null,
                modifier = Modifier.size(48.dp)
            )
            Text(
                text = stringResource(R.string.group_feedback_success),
                color = ColorPalette.white,
                fontSize = 16.sp,
                fontWeight = FontWeight.W700
            )
        }
    }
}

/**
 * Feedback and Save buttons; the scaffold padding is combined with 32dp horizontal and 16dp
 * vertical padding before the bar fills the width.
 */
@Composable
private fun SettingsBottomBar(state: GroupSettings.State.Loaded, contentPadding: PaddingValues) {
    Row(
        modifier = Modifier
            .background(ColorPalette.white)
            .padding(contentPadding.plus(PaddingValues(32.dp, 16.dp)))
            .fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Feedback stays enabled whatever canSave or isSaving are.
        Button(
            onClick = { state.send(Event.OnGiveFeedbackClick) },
            modifier = ButtonV1SizeModifier,
            color = ColorPalette.hereOffWhite
        ) {
            Text("Feedback")
        }

        Spacer(modifier = Modifier.width(16.dp))

        // Save is enabled only while canSave is true, and its progress indicator follows isSaving.
        Button(
            onClick = { state.send(Event.OnSaveClick) },
            modifier = ButtonV1SizeModifier,
            enabled = state.canSave,
            color = ColorPalette.herePurple,
            contentColor = ColorPalette.white,
            progressIndicator = state.isSaving
        ) {
            Text("Save")
        }
    }
}

/**
 * Four members exercise the many-members branch, which names two of them plus a count of 2.
 */
// A member, an owner who can delete the group, and an owner who must remove members first.
private class LeaveInfoParameterProvider : PreviewParameterProvider<State.LeaveInfo> {
    /**
     * Each value gives its own rendering of GroupSettingsPreview, passed in as its leaveInfo
     * parameter.
     */
    override val values = sequenceOf(
        State.LeaveInfo.EMPTY,
        State.LeaveInfo(isOwner = true, canBeDeleted = true, inProgress = false),
        State.LeaveInfo(isOwner = true, canBeDeleted = false, inProgress = false),
    )
}

/**
 * The default state is built from the injected leaveInfo, so the provider's values vary only the
 * leave info handed to the action buttons, with hasFriends fixed at true.
 */
@Preview
@Composable
fun GroupSettingsPreview(
    @PreviewParameter(LeaveInfoParameterProvider::class) leaveInfo: State.LeaveInfo = State.LeaveInfo.EMPTY,
    state: State = State.Loaded.EMPTY.copy(
        name = "Preview Group",
        members = immutableListOf(
            UserSummary.EMPTY.copy(id = UserId("1"), displayName = "Previewer 1"),
            UserSummary.EMPTY.copy(id = UserId("2"), displayName = "Previewer 2"),
            UserSummary.EMPTY.copy(id = UserId("3"), displayName = "Previewer 3"),
            UserSummary.EMPTY.copy(id = UserId("4"), displayName = "Previewer 4")
        ),
        leaveInfo = leaveInfo,
        hasFriends = true
    )
) {
    PreviewSurface {
        GroupContent(state)
    }
}


/**
 * Previews the popup alone, with Config.EMPTY supplying the image asset.
 */
@Preview
@Composable
fun FeedbackSuccessPopupPreview() {
    PreviewSurface {
        FeedbackSuccessPopup(Config.EMPTY)
    }
}
