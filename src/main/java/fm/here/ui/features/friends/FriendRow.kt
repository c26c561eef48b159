/*
 * Renders one friend-list row by giving the shared UserRow an avatar, display name, username and
 * optional extra text, with the caller's actions placed in the trailing slot. The preview shows
 * the row with no user and an add button.
 */
package fm.here.ui.features.friends

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserRow
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.PreviewSurface

@Composable
fun FriendRow(
    user: UserSummary?,
    modifier: Modifier = Modifier,
    extraInfo: String? = null,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    actions: @Composable RowScope.() -> Unit,
) {
    // A null user still gets an avatar from UserSummary.EMPTY, while its names pass through as
    // null; contentPadding is appended after the caller's modifier, so anything the caller chained
    // sits outside the padding.
    UserRow(
        modifier = modifier.padding(contentPadding),
        avatar = { UserAvatar(user = user ?: UserSummary.EMPTY, modifier = Modifier.size(60.dp)) },
        displayName = user?.displayName,
        username = user?.username,
        extraInfo = extraInfo,
        actions = actions,
    )
}

@Preview
@Composable
private fun FriendRowPreview() = PreviewSurface {
    FriendRow(user = null, extraInfo = "Example info") {
        FriendAddButton({}, {}, null)
    }
}
