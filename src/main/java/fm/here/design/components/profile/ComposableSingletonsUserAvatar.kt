/*
 * Previews UserAvatar at 80dp in three states, each under a label. The samples are an online user
 * with the default color in a circle, a green profile color in a star shape, and an online yellow
 * avatar with nine unread messages.
 */
package fm.here.design.components.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.design.components.OnlineStatus
import fm.here.design.components.Text
import fm.here.design.theme.ColorPalette
import fm.here.design.theme.Shapes

internal object `ComposableSingletonsUserAvatarKt` {
    internal val userAvatarPreview: @Composable () -> Unit = @Composable {
        Column {
            Text("default\ncolor:")
            // Only onlineStatus and displayName are set, so defaultColor keeps its EMPTY value.
            UserAvatar(UserSummary.EMPTY.copy(
                displayName = "Default Color",
                onlineStatus = OnlineStatus.Online
            ), Modifier.size(80.dp), shape = Shapes.Avatar.Circle)
            Text("profile\ncolor:")
            UserAvatar(UserSummary.EMPTY.copy(
                displayName = "Profile Color",
                defaultColor = ColorPalette.hereGreen
            ), Modifier.size(80.dp), shape = Shapes.Avatar.Star)
            Text("unread:")
            // unreadCount is 9, showing the unread state alongside online status.
            UserAvatar(UserSummary.EMPTY.copy(
                displayName = "Unread Messages",
                onlineStatus = OnlineStatus.Online,
                unreadCount = 9,
                defaultColor = ColorPalette.hereYellow,
            ), Modifier.size(80.dp), shape = Shapes.Avatar.Circle)
        }
    }
}
