/*
 * Checks how the app's single environment is built from RevivedEndpoints and served through Koin.
 * It covers which endpoint strings are accepted, what the environment config derives from them and
 * which stored environment id is honored. It also covers what ConfigModule hands to the api,
 * WebRTC, UI and dynamic-config consumers. configKoin assembles a Koin application from the
 * endpoints, an empty build config and in-memory prefs, then appends any override modules after
 * ConfigModule so they replace its bindings. MemoryStoredPrefs keeps each preference in a field.
 */
package fm.here.config

import fm.here.base.data.BuildConfig
import fm.here.config.koin.ConfigModule
import fm.here.config.koin.environmentIds
import fm.here.config.koin.select
import fm.here.core.config.DynamicConfig
import fm.here.core.config.EnvironmentConfig
import fm.here.core.config.EnvironmentId
import fm.here.core.config.FeatureFlags
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import fm.here.api.config.Config as ApiConfig
import fm.here.uicore.config.Config as UiConfig
import fm.here.webrtc.config.Config as WebRtcConfig

@RunWith(RobolectricTestRunner::class)
class EnvironmentRulesTest {
    /**
     * The website origin has a capital letter: websiteHosts lowercases it, while ui.websiteUrl
     * keeps it as written.
     */
    private val endpoints = RevivedEndpoints(
        apiBaseUrl = "https://service.example/api/",
        socketOrigin = "https://socket.example",
        websiteOrigin = "https://Service.example",
        websiteAliasOrigin = "https://website.example",
    )

    @Test
    fun revivedEndpointsAcceptOnlyHttpsOriginsAndASlashedApiUrl() {
        assertEquals(setOf("service.example", "website.example"), endpoints.websiteHosts)
        // Each lambda breaks one rule. The cases are plain http, an API URL without a trailing
        // slash, an API URL with a query, a socket origin with a path, an origin with user info,
        // an origin with no host, and the socketPath and socketNamespace values shown.
        val bad = listOf(
            { endpoints.copy(apiBaseUrl = "http://service.example/api/") },
            { endpoints.copy(apiBaseUrl = "https://service.example/api") },
            { endpoints.copy(apiBaseUrl = "https://service.example/api/?k=1") },
            { endpoints.copy(socketOrigin = "https://socket.example/api") },
            { endpoints.copy(websiteOrigin = "https://user@service.example") },
            { endpoints.copy(websiteAliasOrigin = "https:///") },
            { endpoints.copy(socketPath = "socket.io") },
            { endpoints.copy(socketNamespace = "/chat") },
        )
        // A data class copy goes through the constructor, so the checks run there and every lambda
        // must throw IllegalArgumentException.
        bad.forEach { assertThrows(IllegalArgumentException::class.java) { it() } }
    }

    @Test
    fun theRevivedEnvironmentIsBuiltFromTheEndpointsAndRunsTheRevivedUi() {
        // create yields exactly one environment, REVIVED_DEV, which is also the current one.
        val configs = EnvironmentConfigs.create(endpoints)
        val config = configs.current
        assertEquals(listOf(config), configs.values.toList())
        assertEquals(mapOf(EnvironmentIds.REVIVED_DEV to config), configs.valuesById.toMap())
        assertTrue(config.isRevived)
        assertEquals("Revived development", config.displayName)
        assertEquals("https://service.example/api/", config.api.baseUrl.stringValue)
        // The functions URL is the API base URL with local-functions/ appended.
        assertEquals("https://service.example/api/local-functions/", config.api.baseFunctionsUrl.stringValue)
        assertEquals("https://socket.example", config.api.socketOrigin.stringValue)
        // With socketPath left at its default, the config's path is /socket.io/.
        assertEquals("/socket.io/", config.api.socketPath)
        // Deep links accept both website hosts, the main origin and the alias.
        assertEquals(endpoints.websiteHosts, config.deeplinkHostNames)
        assertEquals("https://Service.example", config.ui.websiteUrl.stringValue)
    }

    @Test
    fun theStoredEnvironmentIdIsUsedOnlyWhenThisBuildHasIt() {
        val configs = EnvironmentConfigs.create(endpoints)
        // A null id, the revived id and an id this build lacks all resolve to REVIVED_DEV.
        assertEquals(EnvironmentIds.REVIVED_DEV, environmentIds(null).current)
        assertEquals(EnvironmentIds.REVIVED_DEV, environmentIds("REVIVED_DEV").current)
        assertEquals(EnvironmentIds.REVIVED_DEV, environmentIds("PRODUCTION").current)
        // select falls back to the current config for an unknown id instead of failing.
        assertEquals(configs.current, configs.select(EnvironmentId("SANDBOX")))
    }

    @Test
    fun configModuleGivesTheCallersTheRevivedEnvironment() {
        val koin = configKoin()
        assertTrue(koin.get<EnvironmentConfig>().isRevived)
        assertEquals("https://service.example/api/", koin.get<ApiConfig>().baseUrl.stringValue)
        assertEquals("https://service.example/api/local-functions/", koin.get<ApiConfig>().baseFunctionsUrl.stringValue)
        assertEquals("https://socket.example", koin.get<ApiConfig>().socketOrigin.stringValue)
        // The video server URL is a format pattern whose %s slot is filled in later.
        assertEquals("wss://%s.media.example:443/janus", koin.get<WebRtcConfig>().videoServerUrlPattern)
        assertEquals(UiConfig.Assets.EMPTY, koin.get<UiConfig>().assets)
        // Without an override, the local dynamic config caps video at 4.
        assertEquals(4, koin.get<DynamicConfig>().videoCountLimit)
        assertFalse(koin.get<FeatureFlags>().showAdvancedEnvironment.value)
        // The prefs below store PRODUCTION, yet the current id is still REVIVED_DEV.
        assertEquals(EnvironmentIds.REVIVED_DEV, koin.get<EnvironmentIds>().current)
    }

    @Test
    fun theUiTakesTheVideoCountLimitFromTheDynamicConfig() {
        val koin = configKoin(
            module {
                single<DynamicConfig> {
                    // Everything delegates to LocalDynamicConfig except videoCountLimit. Because
                    // this module comes after ConfigModule, its binding replaces the default one.
                    object : DynamicConfig by LocalDynamicConfig(get()) { override val videoCountLimit = 7 }
                }
            },
        )
        // Seeing 7 in the UI config shows that the UI reads the limit from the DynamicConfig
        // binding rather than holding its own.
        assertEquals(7, koin.get<UiConfig>().videoCountLimit)
    }

    /** The config module with what the app gives it, then [overrides]. */
    private fun configKoin(vararg overrides: Module) = koinApplication {
        modules(
            listOf(
                module {
                    single { endpoints }
                    single { BuildConfig.EMPTY }
                    // The stored id names an environment this build lacks, as in the PRODUCTION
                    // case above.
                    single<StoredPrefs> { MemoryStoredPrefs(environmentId = "PRODUCTION") }
                },
                ConfigModule,
            ) + overrides,
        )
    }.koin

    private class MemoryStoredPrefs(environmentId: String) : StoredPrefs {
        override val snapTutorialShown = Pref(false)
        override val lastFlexibleVersion = Pref("")
        override val signInWithEmailLinkAddress = Pref("")
        override val enableDetailedLogging = Pref(false)
        override val environmentId = Pref(environmentId)
        override val lastConfigUserJson = Pref("")

        class Pref<T>(private var value: T?) : StoredPrefs.StoredPref<T> {
            // set stores the value at once and returns a Job that is already complete, so awaiting
            // it does not suspend.
            override fun set(value: T?): Job = Job().also { this.value = value; it.complete() }
            override suspend fun get(): T? = value
            // collect emits the current value once and returns; later sets are not pushed to
            // earlier collectors.
            override suspend fun collect(collector: FlowCollector<T?>) = collector.emit(value)
        }
    }
}
