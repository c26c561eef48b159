/*
 * Converts lobby background settings between the serializable string form and the core form of
 * HttpsUrl values, keeping each entry in order.
 */
package fm.here.config

import fm.here.core.config.EnvironmentConfig
import fm.here.core.data.toHttpsUrl

public fun LobbyBackgroundConfig.toCore(): EnvironmentConfig.UiConfig.LobbyBackgroundConfig {
  return EnvironmentConfig.UiConfig.LobbyBackgroundConfig(
    backgrounds = backgrounds.map {
        i ->
      i.toHttpsUrl()
    }
  )
}

public fun EnvironmentConfig.UiConfig.LobbyBackgroundConfig.toConfig(): LobbyBackgroundConfig {
  return LobbyBackgroundConfig(
    backgrounds = backgrounds.map { i -> i.value }
  )
}
