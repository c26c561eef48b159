/*
 * Builds the one environment configuration this build uses from the given revived endpoints, and
 * exposes it as the current entry, the only list element and the only map entry. create starts
 * from EnvironmentConfig.EMPTY and the nested EMPTY configs and overrides fields through copy.
 * Services that have no configured endpoint all point at one placeholder URL. The returned object
 * holds values that were computed once inside create.
 */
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
 * Gives one environment as current, plus the full set both as an ordered list and keyed by id.
 * Implementations should keep valuesById in step with values.
 */
public interface EnvironmentConfigs {
  public val current: EnvironmentConfig

  public val values: PersistentList<EnvironmentConfig>

  public val valuesById: PersistentMap<EnvironmentId, EnvironmentConfig>

  public companion object {
    // Each call builds fresh instances. The endpoint strings are wrapped in Url or HttpsUrl as
    // given, so they must satisfy those types.
    public fun create(endpoints: RevivedEndpoints): EnvironmentConfigs {
      // Placeholder URL for endpoints that are not used
      val disabledRevivedConfig: Url = Url("https://disabled.invalid/")

      // The only environment built here, and it is flagged with isRevived.
      val revivedDev: EnvironmentConfig =
        EnvironmentConfig.EMPTY.copy(
          id = EnvironmentIds.REVIVED_DEV,
          displayName = "Revived development",
          api = EnvironmentConfig.ApiConfig.EMPTY.copy(
            baseUrl = Url(endpoints.apiBaseUrl),
            baseFunctionsUrl = Url("${endpoints.apiBaseUrl}local-functions/"),
              connectTimeout = 15.seconds,
              discordApiUrl = disabledRevivedConfig,
              giphyBaseUrl = disabledRevivedConfig,
              typesenseBaseUrl = disabledRevivedConfig,
              youTubeSearchBaseUrl = disabledRevivedConfig,
              socketOrigin = Url(endpoints.socketOrigin),
              socketPath = endpoints.socketPath,
              socketNamespace = endpoints.socketNamespace
          ),
          deeplinkHostNames = endpoints.websiteHosts,
          imageSizes = EnvironmentConfig.ImageSizes(
            large = 1200,
            medium = 600,
            small = 300,
          ),
          media = EnvironmentConfig.MediaConfig.EMPTY.copy(
            videoCacheDir = "video_cache",
            videoCacheMegs = 100L,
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
              avatarImageCacheDir = "avatars",
              avatarImageCacheMegs = 20,
              imageCacheDir = "images",
              imageCacheMegs = 100,
              pickerImageCacheDir = "picker",
              pickerImageCacheMegs = 20,
              uiImageCacheDir = "ui",
              uiImageCacheMegs = 20,
            ),
            websiteUrl = HttpsUrl(endpoints.websiteOrigin),
            videoCountLimitDefault = 4,
          ),
          webRtc = EnvironmentConfig.WebRtcConfig.EMPTY.copy(
            statsUpdateInterval = 5.seconds,
            readTimeout = 30.seconds,
            statsDefault = EnvironmentConfig.WebRtcConfig.Stats.EMPTY.copy(
              outRunningAverageCount = 5,
              inRunningAverageCount = 5,
            ),
            videoServerUrlPattern = "wss://%s.media.example:443/janus",
            iceServers = emptyList(),
          ),
          isRevived = true,
        )

      return object :
        EnvironmentConfigs {
        override val current: EnvironmentConfig = revivedDev

        override val values: PersistentList<EnvironmentConfig> = immutableListOf(
          revivedDev,
        )

        // The map is derived from values. associateBy keeps the last config when ids repeat; with
        // one element it maps REVIVED_DEV to revivedDev.
        override val valuesById: PersistentMap<EnvironmentId, EnvironmentConfig> =
          values.associateBy { it.id }.toImmutableMap()
      }
    }
  }
}
