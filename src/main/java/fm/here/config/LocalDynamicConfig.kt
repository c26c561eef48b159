/*
 * Every property except snapLensGroupId is a getter that reads through to the wrapped
 * EnvironmentConfig on each access, mostly from ui.assets fields ending in Default. Nothing is
 * cached, so the results always mirror whatever that config holds.
 */
package fm.here.config

import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.HttpsUrl

/** A [DynamicConfig] that serves the default values of the given environment config. */
public class LocalDynamicConfig(
  private val environmentConfig: EnvironmentConfig,
) : DynamicConfig {
  override val callingBackgroundImage: HttpsUrl
    get() = environmentConfig.ui.assets.callingBackgroundImageDefault

  override val createGroupImage: HttpsUrl
    get() = environmentConfig.ui.assets.createGroupImageDefault

  override val createGroupHeaderImage: HttpsUrl
    get() = environmentConfig.ui.assets.createGroupHeaderImageDefault

  override val createGroupSizzleImage: HttpsUrl
    get() = environmentConfig.ui.assets.createGroupSizzleImageDefault

  override val emptyGroupsImage1: HttpsUrl
    get() = environmentConfig.ui.assets.emptyGroupsImage1Default

  override val emptyGroupsImage2: HttpsUrl
    get() = environmentConfig.ui.assets.emptyGroupsImage2Default

  /**
   * Nullable, and passed through with no fallback image.
   */
  override val groupsFeedbackSuccess: HttpsUrl?
    get() = environmentConfig.ui.assets.groupsFeedbackSuccess

  /**
   * Returns the core form; toConfig turns it back into the serializable LobbyBackgroundConfig.
   */
  override val lobbyBackgroundConfig: EnvironmentConfig.UiConfig.LobbyBackgroundConfig
    get() = environmentConfig.ui.lobbyBackgroundConfigDefault

  /**
   * No explicit type is given: it is inferred from ui.newbieRoomId and must match the type
   * DynamicConfig declares.
   */
  override val newbieRoomId
    get() = environmentConfig.ui.newbieRoomId

  override val noFriendRequestsImage: HttpsUrl
    get() = environmentConfig.ui.assets.noFriendRequestsImageDefault

  override val noFriendsImage: HttpsUrl
    get() = environmentConfig.ui.assets.noFriendsImageDefault

  /**
   * For the revived environment this is the ten-entry set from EnvironmentConfigs.create.
   */
  override val reservedRoutes: Set<String>
    get() = environmentConfig.reservedRoutesDefault

  override val soundEffects: EnvironmentConfig.UiConfig.SoundEffectsConfig
    get() = environmentConfig.ui.soundEffectsConfigDefault

  /**
   * Fixed to null; the environment config is not consulted.
   */
  override val snapLensGroupId: String?
    get() = null

  override val technicalDifficultiesImage: HttpsUrl
    get() = environmentConfig.ui.assets.technicalDifficultiesImageDefault

  override val templateBuildImage: HttpsUrl
    get() = environmentConfig.ui.assets.templateBuildImageDefault

  override val templateNewbieImage: HttpsUrl
    get() = environmentConfig.ui.assets.templateNewbieImageDefault

  override val templateSurpriseImage: HttpsUrl
    get() = environmentConfig.ui.assets.templateSurpriseImageDefault

  override val videoCountLimit: Int
    get() = environmentConfig.ui.videoCountLimitDefault

  /**
   * For the revived environment, both the in and out running average counts are 5.
   */
  override val webRtcStats: EnvironmentConfig.WebRtcConfig.Stats
    get() = environmentConfig.webRtc.statsDefault

  /**
   * This and the other YouTube search getters read fields without the Default suffix, but they
   * pass through the same way.
   */
  override val youTubeSearchBackground: HttpsUrl
    get() = environmentConfig.ui.assets.youTubeSearchBackground

  override val youTubeSearchNoResults: HttpsUrl
    get() = environmentConfig.ui.assets.youTubeSearchNoResults

  override val youTubeSearchStart: HttpsUrl
    get() = environmentConfig.ui.assets.youTubeSearchStart

  override val youTubeSuggestionsBackground: HttpsUrl
    get() = environmentConfig.ui.assets.youTubeSuggestionsBackground
}
