package fm.here.core.config

/**
 * How the ConfigCat client fetches its configuration; see [EnvironmentConfig.ConfigCatConfig].
 */
enum class PollingMode {
    Manual,
}
