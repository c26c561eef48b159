package fm.here.config

import fm.here.core.config.EnvironmentConfig
import fm.here.core.config.EnvironmentId
import fm.here.core.data.HttpsUrl
import fm.here.core.data.Url
import fm.here.core.data.immutableListOf
import fm.here.core.data.toImmutableMap
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlin.time.Duration.Companion.seconds

/**
 * Exposes the built environment configs; current is always one of the entries in values.
 */
public interface EnvironmentConfigs {
  public val current: EnvironmentConfig

  public val values: PersistentList<EnvironmentConfig>

  public val valuesById: PersistentMap<EnvironmentId, EnvironmentConfig>

  public companion object {
    // Builds exactly one environment, revived development, from the given endpoints. current,
    // values and valuesById all derive from it.
    public fun create(endpoints: RevivedEndpoints): EnvironmentConfigs {
      // Placeholder URL for endpoints that are not used
      val disabledRevivedConfig: Url = Url("https://disabled.invalid/")

      val revivedDev: EnvironmentConfig =
        EnvironmentConfig.EMPTY.copy(
          id = EnvironmentIds.REVIVED_DEV,
          name = "Revived development",
          api = EnvironmentConfig.ApiConfig.EMPTY.copy(
            baseUrl = Url(endpoints.apiBaseUrl),
            functionsUrl = Url("${endpoints.apiBaseUrl}local-functions/"),
              connectTimeout = 15.seconds,
              callStorageBaseUrl = disabledRevivedConfig,
              janusApiTimeout = 30.seconds,
              createRoomUrl = disabledRevivedConfig,
              endCallUrl = disabledRevivedConfig,
              updateRoomRepresentationUrl = disabledRevivedConfig,
              socketServerBaseUrl = Url(endpoints.socketOrigin),
              socketPath = endpoints.socketPath,
              socketNamespace = endpoints.socketNamespace
          ),
          websiteHosts = endpoints.websiteHosts,
          imageSizes = EnvironmentConfig.ImageSizes(
            imageSize1920 = 1200,
            imageSize1366 = 600,
            imageSize320 = 300,
          ),
          media = EnvironmentConfig.MediaConfig.EMPTY.copy(
            videoCacheDirectory = "video_cache",
            videoCacheSize = 100L,
          ),
          reservedRoutesDefault = setOf(
            "api",
            "storage",
            "janus",
            "logs",
            "about",
            "app",
            "help",
            "join",
            "u",
            "h"
          ),
          ui = EnvironmentConfig.UiConfig.EMPTY.copy(
            caching = EnvironmentConfig.UiConfig.Caching(
              friendingCacheDirectory = "avatars",
              friendingCacheSize = 20,
              userProfileCacheDirectory = "images",
              userProfileCacheSize = 100,
              avatarPickerCacheDirectory = "picker",
              avatarPickerCacheSize = 20,
              uiCacheDirectory = "ui",
              uiCacheSize = 20,
            ),
            websiteBaseUrl = HttpsUrl(endpoints.websiteOrigin),
            videoCountLimitDefault = 4,
          ),
          webRtc = EnvironmentConfig.WebRtcConfig.EMPTY.copy(
            publishingInterval = 5.seconds,
            numberOfSamples = 5,
            senderTransportLowJitterThreshold = 3.seconds,
            senderTransportHighJitterThreshold = 25.seconds,
            senderTransportLowAveragedJitterThreshold = 15.seconds,
            senderTransportHighAveragedJitterThreshold = 30.seconds,
            senderBandwidthSends = 5.seconds,
            getStatsUrl = "wss://%s.media.example:443/janus",
            iceServers = emptyList(),
          ),
          isDebug = true,
        )

      // Every member is computed once when the object is created.
      return object :
        EnvironmentConfigs {
        override val current: EnvironmentConfig = revivedDev

        override val values: PersistentList<EnvironmentConfig> = immutableListOf(
          revivedDev,
        )

        // associateBy keeps the last config for a repeated id. With the single entry, the map
        // holds revivedDev under REVIVED_DEV.
        override val valuesById: PersistentMap<EnvironmentId, EnvironmentConfig> =
          values.associateBy { it.id }.toImmutableMap()
      }
    }
  }
}
