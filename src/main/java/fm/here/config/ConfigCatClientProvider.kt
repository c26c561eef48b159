/*
 * Owns the ConfigCat client and swaps it out when local flag overrides are supplied. The first
 * client is built without overrides. Update closes the current client and publishes a replacement
 * through a state flow, so collectors of client see the new instance. Every client shares the
 * injected cache, OkHttp client and SDK key, and uses manual polling.
 */
package fm.here.config

import com.configcat.ConfigCache
import com.configcat.ConfigCatClient
import com.configcat.log.LogLevel
import com.configcat.manualPoll
import com.configcat.override.FlagOverrides
import com.configcat.override.OverrideBehavior
import com.configcat.override.OverrideDataSource
import fm.here.base.leak.LeakWatcher
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.engine.okhttp.OkHttpEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient

class ConfigCatClientProvider(
    private val configCatCache: ConfigCache,
    private val leakWatcher: LeakWatcher,
    private val okHttpClient: OkHttpClient,
    private val sdkKey: String,
) {
    private val _client = MutableStateFlow(createClient(overrideDataSource = null))
    internal val client: StateFlow<ConfigCatClient> get() = _client

    fun update(overrideDataSource: OverrideDataSource) {
        leakWatcher.watch(_client.value, "updated with overrides")
        // The old client is closed before the replacement is set, so anyone still holding it holds
        // a closed client.
        _client.value.close()
        _client.value = createClient(overrideDataSource)
    }

    private fun createClient(overrideDataSource: OverrideDataSource?): ConfigCatClient {
        return ConfigCatClient(sdkKey = sdkKey) {
            logLevel = LogLevel.INFO
            logger = ConfigCatTimberLogger
            configCache = configCatCache
            // A null source leaves flagOverrides null, as it is for the first client.
            flagOverrides = overrideDataSource?.let { source ->
                fun FlagOverrides.() {
                    behavior = OverrideBehavior.LOCAL_OVER_REMOTE
                    dataSource = source
                }
            }
            pollingMode = manualPoll()
            httpEngine = OkHttpEngine(OkHttpConfig().apply { preconfigured = okHttpClient })
        }
    }
}
