/*
 * Declares read-only app settings: a starting board ID, a set of reserved route strings, a video
 * count limit, nested UI and WebRTC sections taken from EnvironmentConfig, and HTTPS URLs for
 * screen images.
 */
package fm.here.core.config

import fm.here.core.data.BoardId
import fm.here.core.data.HttpsUrl

interface DynamicConfig {
  val newbieRoomId: BoardId

  val reservedRoutes: Set<String>

  /**
   * Nullable, so callers must handle an unset lens group.
   */
  val snapLensGroupId: String?

  val videoCountLimit: Int
  val lobbyBackgroundConfig: EnvironmentConfig.UiConfig.LobbyBackgroundConfig
  val soundEffects: EnvironmentConfig.UiConfig.SoundEffectsConfig
  val webRtcStats: EnvironmentConfig.WebRtcConfig.Stats

  val emptyGroupsImage1: HttpsUrl
  val emptyGroupsImage2: HttpsUrl
  val noFriendsImage: HttpsUrl
  val noFriendRequestsImage: HttpsUrl
  /**
   * Unlike the other image URLs, this one may be null.
   */
  val groupsFeedbackSuccess: HttpsUrl?
  val createGroupImage: HttpsUrl
  val createGroupHeaderImage: HttpsUrl
  val createGroupSizzleImage: HttpsUrl
  val callingBackgroundImage: HttpsUrl
  val technicalDifficultiesImage: HttpsUrl
  val templateBuildImage: HttpsUrl
  val templateSurpriseImage: HttpsUrl
  val templateNewbieImage: HttpsUrl
  val youTubeSuggestionsBackground: HttpsUrl
  val youTubeSearchBackground: HttpsUrl
  val youTubeSearchStart: HttpsUrl
  val youTubeSearchNoResults: HttpsUrl

  companion object {
    /**
     * It is a compile-time constant, so it can be used in annotations and in `when` branches.
     */
    const val NullOverrideValue = "<null>"
  }
}
