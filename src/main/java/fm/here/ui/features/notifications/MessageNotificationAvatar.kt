/*
 * Draws a small avatar for one chat member by looking the member up by id in the shared users map,
 * and frames it with 2 dp of padding and a 1 dp white border, so a member with no map entry still
 * fills an avatar slot.
 */
package fm.here.ui.features.notifications

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fm.here.base.data.UserId
import fm.here.design.components.profile.UserAvatar
import fm.here.design.components.profile.UserSummary
import fm.here.design.theme.ColorPalette
import kotlinx.collections.immutable.PersistentMap

@Composable
internal fun MessageNotificationAvatar(memberId: UserId, users: PersistentMap<UserId, UserSummary>) {
    // Null when memberId has no entry in users; UserAvatar then gets the empty summary.
    val notificationMemberDetails = users[memberId]
    UserAvatar(
        user = notificationMemberDetails ?: UserSummary.EMPTY,
        modifier = Modifier.padding(2.dp),
        borderWidth = (1.dp),
        borderColor = ColorPalette.white,
    )
}
