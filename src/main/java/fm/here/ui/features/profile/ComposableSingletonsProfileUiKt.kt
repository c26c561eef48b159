/*
 * Holds composable lambdas as fields of a singleton object, so each is built once and the same
 * instance is passed wherever a screen needs an icon, button body, dialog text or preview. The
 * RowScope lambdas run inside a row-based parent, which lays out their children side by side. The
 * two previews start from EMPTY defaults and change fields with copy, then render ProfileContent
 * or ConfirmUnfriendDialog. Resource strings are read with stringResource inside the lambdas
 * because it only works during composition.
 */
package fm.here.ui.features.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fm.here.core.data.Brush
import fm.here.core.data.OnlineStatus
import fm.here.core.data.immutableListOf
import fm.here.core.features.lobby.data.RoomSummary
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.ProfileTheme
import fm.here.core.features.profile.data.UserProfile
import fm.here.design.components.Icon
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Icons
import fm.here.ui.R
import fm.here.ui.features.roompicker.RoomPicker

// Shared composable lambdas used by the profile screen and its previews.
object `ComposableSingletonsProfileUiKt` {

    /**
     * A no-op slot that draws nothing, for when a caller must pass content but has none to show.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    /**
     * The 28dp size overrides the icon's default size, and the localized description gives the
     * close button an accessible label.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.clear,
            stringResource(R.string.revived_close),
            Modifier.size(28.dp)
        )
    }

    /**
     * Passes null as the second argument, so this icon gets no content description.
     */
    internal val friendsIcon: @Composable () -> Unit = {
        Icon(
            Icons.friends,
            null
        )
    }

    /**
     * Unlike the friends icon, this one gets a localized description because it is the only
     * content of its button.
     */
    internal val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            Icons.moreVert,
            stringResource(R.string.revived_more_options)
        )
    }

    /**
     * The label and the icon share herePurple so the menu item reads as one colored action, and
     * the 8dp spacer keeps them apart in the row.
     */
    internal val unfriendMenuItemContent: @Composable RowScope.() -> Unit = {
        Text("Unfriend", color = ColorPalette.herePurple)
        Spacer(Modifier.width(8.dp))
        Icon(
            Icons.unfriend,
            null,
            tint = ColorPalette.herePurple
        )
    }

    /**
     * Icon first, then the hardcoded label, with no spacer between them.
     */
    internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.delete, null)
        Text("Delete")
    }

    /**
     * Same icon-then-label order as the delete content, but the label comes from a string
     * resource.
     */
    internal val editProfileButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.edit,
            null
        )
        Text(
            stringResource(R.string.profile_button_edit)
        )
    }

    /**
     * Body text for the card deletion confirmation.
     */
    internal val deleteCardText: @Composable () -> Unit = {
        Text("Are you sure you want to delete this card?")
    }

    // Preview of a friend's profile with a mood, custom theme and one room.
    internal val friendProfilePreview: @Composable () -> Unit = {
        val mood = Mood(
            "I'm so misunderstood",
            Mood.Theme(
                Mood.Theme.Colors(
                    ColorPalette.white,
                    ColorPalette.hereOrange
                ),
                null
            )
        )
        val profileTheme = ProfileTheme.EMPTY.copy(
            colors = ProfileTheme.Colors(
                ColorPalette.darkPurple,
                Brush.SolidColor(ColorPalette.hereLightBlue),
                ColorPalette.white,
                ColorPalette.herePurple
            )
        )
        ProfileContent(
            Profile.State.EMPTY.copy(
                profile = UserProfile.EMPTY.copy(
                    defaultColor = ColorPalette.hereEmerald,
                    displayName = "Sample Person",
                    username = "sampleperson",
                    bio = stringResource(R.string.lorem_ipsum),
                    pronouns = "he, him, his",
                    mood = mood,
                    profileTheme = profileTheme
                ),
                profileType = Profile.State.ProfileType.Friend,
                callButtonState = Profile.State.CallButtonState.Visible,
                onlineStatus = OnlineStatus.Online,
                roomPickerState = RoomPicker.State.EMPTY.copy(
                    rooms = immutableListOf(
                        RoomSummary.EMPTY.copy(backgroundColor = ColorPalette.hereEmerald)
                    )
                )
            )
        )
    }

    /**
     * remember keeps the two no-op callbacks as the same instances across recompositions, and the
     * very long display name shows how the dialog handles a name that overflows.
     */
    internal val unfriendDialogPreview: @Composable () -> Unit = {
        val previewUser = UserProfile.EMPTY.copy(
            displayName = "Preview User With an absurdely long name that will be truncated"
        )
        val onUnfriend = remember { {} }
        val onCancel = remember { {} }
        ConfirmUnfriendDialog(
            previewUser,
            onUnfriend,
            onCancel
        )
    }
}
