/*
 * Navigation destination for the create-group flow, holding its onboarding flag, which pages to
 * skip and any preselected friend IDs.
 */
package fm.here.ui.features.groups

import fm.here.base.data.UserId
import fm.here.uicore.navigation.Destination

import kotlinx.parcelize.Parcelize

@Parcelize
data class CreateGroupScreen(
  val isOnboarding: Boolean,
  val skipPickFriends: Boolean,
  val skipSizzle: Boolean,
  val friendIds: Set<UserId> = emptySet(),
) : Destination()
