/*
 * Builds a create-group destination for use outside onboarding, with isOnboarding fixed to false
 * and no preselected friends by default, and wraps it for presentation as a sheet.
 */
package fm.here.ui.features.groups

import fm.here.base.data.UserId
import fm.here.uicore.navigation.HereScreen
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo

fun CreateGroupSheet(
  skipPickFriends: Boolean,
  skipSizzle: Boolean,
  friendIds: Set<UserId> = emptySet(),
): HereScreen = PresentableScreen(
  destination = CreateGroupScreen(
    isOnboarding = false,
    skipPickFriends = skipPickFriends,
    skipSizzle = skipSizzle,
    friendIds = friendIds,
  ),
  presentationInfo = PresentationInfo.Sheet(),
)
