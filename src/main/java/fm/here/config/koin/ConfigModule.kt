package fm.here.config.koin

import com.configcat.ConfigCache
import fm.here.base.data.UserId
import fm.here.base.koin.authedScope
import fm.here.config.ConfigCatCache
import fm.here.config.ConfigCatClientProvider
import fm.here.config.ConfigCatProxy
import fm.here.config.DynamicConfigImpl
import fm.here.config.EnvironmentConfigs
import fm.here.config.EnvironmentIds
import fm.here.config.FeatureFlagsImpl
import fm.here.config.LocalDynamicConfig
import fm.here.config.LocalFeatureFlags
import fm.here.config.RevivedEndpoints
import fm.here.config.toApi
import fm.here.config.toMedia
import fm.here.config.toUi
import fm.here.config.toWebRtc
import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.config.EnvironmentId
import fm.here.core.config.FeatureFlags
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.runBlocking
import org.koin.dsl.module
import fm.here.api.config.Config as ApiConfig
import fm.here.media.config.Config as MediaConfig
import fm.here.uicore.config.Config as UiConfig
import fm.here.webrtc.config.Config as WebRtcConfig

/**
 * The environment (built from the [RevivedEndpoints] the app module declares), the per-module
 * configs derived from it, and the dynamic config and feature flags. The revived environment has
 * no ConfigCat project, so it serves the environment's defaults ([LocalDynamicConfig],
 * [LocalFeatureFlags]); other environments read ConfigCat through [ConfigCatProxy].
 */
val ConfigModule = module {
    single<EnvironmentConfigs> { EnvironmentConfigs.create(get<RevivedEndpoints>()) }

    // Read once at start: switching environment restarts the process.
    single<EnvironmentIds> {
        environmentIds(runBlocking { get<StoredPrefs>().environmentId.get() })
    }

    single<EnvironmentConfig> { get<EnvironmentConfigs>().select(get<EnvironmentIds>().current) }

    single<ApiConfig> { get<EnvironmentConfig>().toApi() }
    single<MediaConfig> { get<EnvironmentConfig>().toMedia(get()) }
    single<WebRtcConfig> { get<EnvironmentConfig>().toWebRtc(get()) }
    single<UiConfig> {
        val environmentConfig = get<EnvironmentConfig>()
        environmentConfig.toUi(get(), get(), environmentConfig, get())
    }

    single<DynamicConfig> {
        val environmentConfig = get<EnvironmentConfig>()
        if (environmentConfig.isRevived) LocalDynamicConfig(environmentConfig)
        else DynamicConfigImpl(get(), environmentConfig)
    }
    single<FeatureFlags> {
        if (get<EnvironmentConfig>().isRevived) LocalFeatureFlags() else FeatureFlagsImpl(get())
    }

    single<ConfigCache> { ConfigCatCache(get()) }
    single {
        ConfigCatClientProvider(
            configCatCache = get(),
            leakWatcher = get(),
            okHttpClient = get(),
            sdkKey = get<EnvironmentConfig>().configCat.sdkKey.apiKey.orEmpty(),
        )
    }
    single {
        ConfigCatProxy(
            buildConfig = get(),
            configCatClientProvider = get(),
            connectivityManager = get(),
            coroutineScope = get(),
            storedPrefs = get(),
        )
    }

    authedScope {
        // Keeps the ConfigCat user in step with the signed-in profile.
        scoped(createdAtStart = true) {
            get<ConfigCatProxy>().Authed(
                authManager = get(),
                coroutineScope = get(),
                userId = get<UserId>().token,
                userProfileRepository = get(),
            )
        }
    }
}

/** The stored environment id when this build has it, else the default. */
internal fun environmentIds(storedId: String?): EnvironmentIds = object : EnvironmentIds {
    override val default: EnvironmentId = EnvironmentIds.REVIVED_DEV
    override val current: EnvironmentId =
        EnvironmentIds.values.firstOrNull { it.stringValue == storedId } ?: default
}

/** The config of [id], or the current one when [id] has none. */
internal fun EnvironmentConfigs.select(id: EnvironmentId): EnvironmentConfig = valuesById[id] ?: current
