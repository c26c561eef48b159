/*
 * Maps profile data into the design system's UserSummary, for one profile or for a whole
 * collection as a persistent list. Online status and unread count are not part of the profile, so
 * they come from the caller.
 */
package fm.here.uicore.data

import fm.here.core.data.OnlineStatus
import fm.here.core.data.toImmutableList
import fm.here.core.features.profile.data.UserProfile
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource
import kotlinx.collections.immutable.PersistentList

fun UserProfile.toDesign(
  onlineStatus: OnlineStatus? = null,
  unreadCount: Int = 0
): UserSummary {
  return UserSummary(
    id = id,
    defaultColor = defaultColor,
    displayName = displayName,
    username = username,
    avatar = avatar?.toDesign(MediaSource.AssetType.AvatarAsset),
    background = background?.toDesign(MediaSource.AssetType.AvatarAsset),
    mood = mood?.toDesign(),
    onlineStatus = onlineStatus?.toDesign(),
    unreadCount = unreadCount,
    theme = profileTheme?.toDesign(),
  )
}

fun Iterable<UserProfile>.toDesign(): PersistentList<UserSummary> {
  // No status or count is passed here, so every summary gets a null online status and an unread
  // count of 0.
  return map { it.toDesign() }.toImmutableList()
}
