package fm.here.core.config

/**
 * Read-only values; the UI-related groups reuse EnvironmentConfig's nested types instead of
 * declaring their own.
 */
interface DynamicConfig {
  val newbieRoomId: RoomCode

  val reservedRoutes: Set<String>

  val snapLensGroupId: String

  val videoCountLimit: Int
  val lobbyBackgroundConfig: EnvironmentConfig.UiConfig.LobbyBackgroundConfig
  val soundEffects: EnvironmentConfig.UiConfig.SoundEffectsConfig
  val webRtcStats: EnvironmentConfig.WebRtcConfig.Stats

  val emptyGroupsImage1: String
  val emptyGroupsImage2: String
  val noFriendsImage: String
  val noFriendRequestsImage: String
  val groupsFeedbackSuccess: String
  val createGroupImage: String
  val createGroupHeaderImage: String
  val createGroupSizzleImage: String
  val callingBackgroundImage: String
  val technicalDifficultiesImage: String
  val templateBuildImage: String
  val templateSurpriseImage: String
  val templateNewbieImage: String
  val youTubeSuggestionsBackground: String
  val youTubeSearchBackground: String
  val youTubeSearchStart: String
  val youTubeSearchNoResults: String

  companion object {
    /**
     * A compile-time constant, so it is inlined at use sites and usable in annotations and when
     * branches.
     */
    const val NullOverrideValue = "<null>"
  }
}
