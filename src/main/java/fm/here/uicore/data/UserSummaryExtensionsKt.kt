/*
 * Converts the core UserSummary into the design UserSummary of the same name, which is why the
 * receiver type is written out in full.
 */
package fm.here.uicore.data

import androidx.compose.ui.graphics.Color
import fm.here.core.features.profile.data.Mood
import fm.here.core.features.profile.data.ProfileTheme
import fm.here.design.components.profile.UserSummary
import fm.here.design.media.MediaSource

/**
 * Color, mood and theme come only from the arguments and default to null. Online status is read
 * from the receiver and converted without a null check.
 */
fun fm.here.core.data.UserSummary.toDesign(
  defaultColor: Color? = null,
  mood: Mood? = null,
  unreadCount: Int = 0,
  theme: ProfileTheme? = null
): UserSummary {
  return UserSummary(
    id = id,
    defaultColor = defaultColor,
    displayName = displayName,
    username = username,
    avatar = avatar?.toDesign(MediaSource.AssetType.AvatarAsset),
    background = background?.toDesign(MediaSource.AssetType.AvatarAsset),
    mood = mood?.toDesign(),
    onlineStatus = onlineStatus.toDesign(),
    unreadCount = unreadCount,
    theme = theme?.toDesign(),
  )
}
