// Stand-in for the ConfigCat Kotlin client (not served on Maven Central); only the members this app calls.
package com.configcat

import com.configcat.log.LogLevel
import com.configcat.log.Logger
import com.configcat.override.FlagOverrides
import com.configcat.override.OverrideBehavior
import io.ktor.client.engine.HttpClientEngine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject

/**
 * A client with no remote: its config is what the [ConfigCatOptions.configCache] holds (a JSON object
 * of setting name to boolean, number or string, under [cacheKey]), with the [FlagOverrides] on top.
 */
interface ConfigCatClient {
    /** Reads the cache again; there is nothing to fetch. */
    suspend fun forceRefresh()

    /** Every setting's value for [user]: cached values, then overrides per their behavior. */
    suspend fun getAllValues(user: ConfigCatUser? = null): Map<String, Any>

    fun close()

    companion object {
        /** The cache entry a client with [sdkKey] reads. */
        fun cacheKey(sdkKey: String): String = "configcat-$sdkKey"
    }
}

class ConfigCatOptions {
    var logLevel: LogLevel = LogLevel.WARNING
    var logger: Logger? = null
    var configCache: ConfigCache? = null
    var flagOverrides: (FlagOverrides.() -> Unit)? = null
    var pollingMode: PollingMode = manualPoll()

    /** Kept for the caller's shape; with no remote nothing is sent through it. */
    var httpEngine: HttpClientEngine? = null
}

fun ConfigCatClient(sdkKey: String, block: ConfigCatOptions.() -> Unit = {}): ConfigCatClient =
    LocalConfigCatClient(sdkKey, ConfigCatOptions().apply(block))

private class LocalConfigCatClient(
    sdkKey: String,
    private val options: ConfigCatOptions,
) : ConfigCatClient {
    private val cacheKey = ConfigCatClient.cacheKey(sdkKey)
    private val overrides: FlagOverrides? = options.flagOverrides?.let { FlagOverrides().apply(it) }

    @Volatile
    private var cached: Map<String, Any>? = null

    @Volatile
    private var closed = false

    override suspend fun forceRefresh() {
        if (closed) {
            log(LogLevel.ERROR, "forceRefresh() called on a closed client")
            return
        }
        cached = readCache()
    }

    override suspend fun getAllValues(user: ConfigCatUser?): Map<String, Any> {
        log(LogLevel.INFO, "[5000] Evaluating getAllValues() for user '${user?.identifier}'")
        val remote = cached ?: readCache().also { if (!closed) cached = it }
        val local = overrides?.dataSource?.values.orEmpty()
        return when (overrides?.behavior) {
            OverrideBehavior.LOCAL_OVER_REMOTE -> remote + local
            null -> remote
        }
    }

    override fun close() {
        closed = true
    }

    private suspend fun readCache(): Map<String, Any> {
        val cache = options.configCache
        val text = try {
            cache?.read(cacheKey)
        } catch (e: Exception) {
            log(LogLevel.ERROR, "Reading the config cache failed", e)
            null
        }
        if (text.isNullOrEmpty()) {
            log(LogLevel.INFO, "No cached config under '$cacheKey' and no remote: serving overrides only")
            return emptyMap()
        }
        return try {
            Json.parseToJsonElement(text).jsonObject.mapNotNull { (key, element) ->
                val primitive = element as? JsonPrimitive
                val value: Any? = when {
                    primitive == null -> null
                    primitive.isString -> primitive.content
                    primitive.booleanOrNull != null -> primitive.booleanOrNull
                    else -> primitive.content.toIntOrNull() ?: primitive.doubleOrNull
                }
                if (value == null) log(LogLevel.WARNING, "Setting '$key' is not a boolean, number or string: skipped")
                value?.let { key to it }
            }.toMap().also { log(LogLevel.DEBUG, "Read ${it.size} settings from the cache") }
        } catch (e: Exception) {
            log(LogLevel.ERROR, "The cached config is not a JSON object", e)
            emptyMap()
        }
    }

    private fun log(level: LogLevel, message: String, throwable: Throwable? = null) {
        val logger = options.logger ?: return
        if (level < options.logLevel) return
        when (level) {
            LogLevel.DEBUG -> logger.debug(message)
            LogLevel.INFO -> logger.info(message)
            LogLevel.WARNING -> logger.warning(message)
            LogLevel.ERROR -> if (throwable != null) logger.error(message, throwable) else logger.error(message)
        }
    }
}
