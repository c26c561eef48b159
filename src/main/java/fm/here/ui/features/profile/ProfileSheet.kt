/*
 * Parcelable overlay destination for profileUserId's profile, with an optional room board id that
 * defaults to null.
 */
package fm.here.ui.features.profile

import fm.here.base.data.UserId
import fm.here.core.data.BoardId
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentationInfo
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProfileSheet(
  val profileUserId: UserId,
  val roomId: BoardId? = null
) : Destination(
  PresentationInfo.Overlay
)
