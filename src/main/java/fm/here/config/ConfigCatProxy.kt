package fm.here.config

import android.os.Build
import com.configcat.ConfigCatClient
import com.configcat.ConfigCatUser
import fm.here.base.coroutines.mapState
import fm.here.base.coroutines.onEachState
import fm.here.base.data.BuildConfig
import fm.here.base.data.BuildConfig.SignedBy
import fm.here.base.util.getCurrentCountryCode
import fm.here.base.util.getCurrentLanguageCode
import fm.here.core.connectivity.ConnectivityManager
import fm.here.core.data.HttpsUrl
import fm.here.core.data.toHttpsUrlOrNull
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.prefs.StoredPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * Wraps a ConfigCat client and exposes every flag, evaluated for the current user, as a StateFlow.
 * That flow is evaluated again on each refresh, on each client change and on each user change. The
 * first user comes from JSON cached in prefs, or else from an anonymous user stamped with the
 * running app version.
 */
class ConfigCatProxy(
  private val buildConfig: BuildConfig,
  private val configCatClientProvider: ConfigCatClientProvider,
  private val connectivityManager: ConnectivityManager,
  private val coroutineScope: CoroutineScope,
  private val storedPrefs: StoredPrefs,
) {

  /**
   * Emits when values are updated with latest from ConfigCat
   */
  val onRefreshed: SharedFlow<Unit> get() = _onRefreshed
  /**
   * There is no replay, so an emission reaches only the collectors present at that moment; a
   * refresh with no collector leaves no trace for later subscribers.
   */
  private val _onRefreshed = MutableSharedFlow<Unit>()

  /**
   * The user that targeting rules are evaluated against; it is assigned in init after the refresh
   * collector is launched, and Authed replaces it.
   */
  private val configCatUser: MutableStateFlow<ConfigCatUser>

  init {
    // Refresh whenever the ConfigCat client changes; failures are logged.
    coroutineScope.launch {
      // supervisorScope keeps a failing refresh child from cancelling the collection of later
      // clients.
      supervisorScope {
        // Each emitted client gets a refresh launched as a child of the supervisor scope, and join
        // makes the collector wait on it.
        configCatClientProvider.client.collectLatest { client ->
          launch {
            runCatching {
              refresh(client)
            }.onFailure {
              // Timeouts are reported like other failures, plain cancellations are passed on
              if (it is CancellationException && it !is TimeoutCancellationException) {
                throw it
              }
              log.e("Refresh failed: ${it.message}")
            }
          }.join()
        }
      }
    }

    // runBlocking blocks the constructing thread until the prefs read finishes. JSON that doesn't
    // decode is logged and falls back to the default user below.
    val lastConfigUser = runBlocking {
      storedPrefs.lastConfigUserJson.get()
    }?.let {
      runCatching {
        json.decodeFromString(ConfigCatProxy.Companion.ConfigUser.serializer(), it).toConfigCatUser()
      }.onFailure { ex ->
        log.e("Failed to parse last config user: ${ex.message}")
      }.getOrNull()
    }

    // The default user has an empty id and isn't an internal tester; its firstAppVersion equals
    // the running appVersion, so both attributes carry the same value.
    configCatUser = MutableStateFlow(
      lastConfigUser ?: ConfigCatProxy.Companion.ConfigUser(
        /* id = */ "",
        /* email = */ null,
        /* isInternalTester = */ false,
        /* firstAppVersion = */ buildConfig.appVersion.toSemanticVersion(),
        /* username = */ null,
      ).toConfigCatUser()
    )
  }

  /**
   * Fetch remote app configs from ConfigCat
   */
  suspend fun refresh() {
    // Uses whichever client the provider holds at call time; unlike the collector in init,
    // failures propagate to the caller.
    refresh(configCatClientProvider.client.value)
  }

  /**
   * Fetch remote app configs from ConfigCat
   */
  private suspend fun refresh(client: ConfigCatClient) {
    // A connected device skips the wait; otherwise this suspends, with no timeout, until
    // hasInternet first becomes true.
    if (!connectivityManager.hasInternet.value) {
      log.i("Waiting for internet..")
      connectivityManager.hasInternet.first { it }
    }
    log.i("Fetching..")
    client.forceRefresh()
    log.i("Fetched.")
    // This signal is what makes allValues evaluate again with the fetched data.
    _onRefreshed.emit(Unit)
  }

  /**
   * combine emits only after every source has emitted once, and onRefreshed keeps no replay. So
   * the map stays empty until the first refresh completes after this lazy property is first read.
   * From then on, a new client or user alone also triggers evaluation.
   */
  internal val allValues by lazy {
    combine(onRefreshed, configCatClientProvider.client, configCatUser) { _, client, user ->
      client.getAllValues(user)
    }.stateIn(coroutineScope, SharingStarted.Eagerly, emptyMap())
  }

  // region Get helpers

  /**
   * Get the current value as [T] type, converted to [R] by [transform]
   */
  internal inline fun <reified T, R> getValueAsStateFlow(
    key: String,
    default: R,
    crossinline transform: (T) -> R,
  ): StateFlow<R> {
    return allValues
      .mapState { map ->
        val value = map[key] as? T
        if (value != null) {
          runCatching {
            transform(value)
          }.onFailure {
            log.e("Failed to parse \"$value\": ${it.message}")
          }.getOrNull()
        } else {
          null
        } ?: default
      }
      .onEachState { log.d("$key = $it") }
  }

  /** Get the current value as [T] type */
  internal inline fun <reified T : Any> getValueAsStateFlow(key: String, default: T): StateFlow<T> {
    return allValues
      .mapState { map -> (map[key] as? T) ?: default }
      .onEachState { (log.d("$key = $it")) }
  }

  /** Get the current value as [T] type */
  internal fun <T> get(key: String): T? {
    // T is erased here, so a mismatched type is not caught by this cast and fails only where the
    // caller uses the value.
    return allValues.value[key]?.also { log.d("$key = $it") }
      ?.let {
        @Suppress("UNCHECKED_CAST")
        it as T
      }
  }

  /** Get the current value as [T] type. If it fails to parse as [T], return null */
  internal fun <T> get(key: String, deserializer: DeserializationStrategy<T>): T? {
    // Reads the current snapshot once; it returns null when the key is missing, when the value
    // isn't a String, or when decoding fails.
    return allValues.value.get(key, deserializer)?.also { value ->
      log.d("$key = $value")
    }
  }

  /** Get the current value as [HttpsUrl] type */
  internal fun getHttpsUrl(
    key: String,
    default: HttpsUrl,
  ): HttpsUrl {
    // A one-time snapshot, not observed; before the first refresh this always returns the default.
    return allValues.value.getHttpsUrlOrDefault(key, default)
      .also { (log.d("$key = $it")) }

  }

  /** Get the current value as [HttpsUrl] type */
  internal fun getHttpsUrl(
    key: String,
    default: HttpsUrl?,
  ): HttpsUrl? {
    // The configured value "<null>" yields null even when a non-null default is passed.
    return allValues.value.getHttpsUrlOrNull(key, default)?.also { (log.d("$key = $it")) }
  }

  // endregion

  // #region Convert to ConfigCat data class

  private fun ConfigCatProxy.Companion.ConfigUser.toConfigCatUser() = ConfigCatUser(
    this.id,
    this.email,
    null,
    mapOf(
      "androidVersion" to Build.VERSION.SDK_INT.toAndroidVersion(),
      "appSignedBy" to when (buildConfig.signedBy) {
        SignedBy.GOOGLE_PLAY_STORE -> "google"
        SignedBy.GOOGLE_PLAY_STORE_INTERNAL_APP_SHARING -> "google_sharing"
        SignedBy.AMAZON_APP_STORE -> "amazon"
        SignedBy.RELEASE -> "release"
        SignedBy.DEBUG -> "debug"
        SignedBy.UNKNOWN -> "unknown"
      },
      "appVersion" to buildConfig.appVersion.toSemanticVersion(),
      "firstAppVersion" to this.firstAppVersion,
      "isInternalTester" to this.isInternalTester.toString(),
      "countryCode" to getCurrentCountryCode(),
      "languageCode" to getCurrentLanguageCode(),
      "username" to (this.username ?: ""),
    )
  )

  /**
   * An inner class so it can replace the outer configCatUser and write the cached JSON; its
   * collection lives as long as the coroutineScope passed in.
   */
  inner class Authed(
    private val authManager: AuthManager,
    private val coroutineScope: CoroutineScope,
    private val userId: String,
    private val userProfileRepository: UserProfileRepository,
  ) {
    init {
      // Keep ConfigCat user prefs up-to-date
      coroutineScope.launch {
        userProfileRepository.observe()
          .mapNotNull { it.result }
          .mapNotNull { userProfile ->
            val firstAppVersion =
              userProfile.firstAppVersion?.toSemanticVersion()
                ?: return@mapNotNull null

            ConfigUser(
              id = userId,
              email = authManager.user.value?.email,
              isInternalTester = userProfile.isInternalTester,
              firstAppVersion = firstAppVersion,
              username = userProfile.username,
            )
          }
          .distinctUntilChanged()
          .collect { configUser ->
            this@ConfigCatProxy.configCatUser.value = configUser.toConfigCatUser()

            // Cache config user
            storedPrefs.lastConfigUserJson.set(json.encodeToString(ConfigUser.serializer(), configUser)).join()
          }
      }
    }
  }

  // endregion Convert to ConfigCat data class

  companion object {
    internal val log get() = Timber.tag("ConfigCat")

    /**
     * encodeDefaults writes null email and username explicitly; ignoreUnknownKeys lets cached JSON
     * with extra fields still decode.
     */
    internal val json = Json {
      encodeDefaults = true
      ignoreUnknownKeys = true
      isLenient = true
    }

    @Serializable
    data class ConfigUser(
      val id: String,
      val email: String? = null,
      val isInternalTester: Boolean,
      val firstAppVersion: String,
      val username: String? = null,
    )

    private fun Int.toAndroidVersion(): String {
      /**
       * Any level not listed, such as 34 or 21, falls through to "14".
       */
      return when (this) {
        23 -> "6"
        24, 25 -> "7"
        26, 27 -> "8"
        28 -> "9"
        29 -> "10"
        30 -> "11"
        31, 32 -> "12"
        33 -> "13"
        else -> "14"
      }
    }

    // region Get helpers

    private fun Map<String, Any>.getHttpsUrlOrDefault(
      key: String,
      defaultValue: HttpsUrl,
    ): HttpsUrl {
      return (this[key] as? String)?.toHttpsUrlOrNull() ?: defaultValue
    }

    // The string "<null>" explicitly disables the URL
    private fun Map<String, Any>.getHttpsUrlOrNull(
      key: String,
      defaultValue: HttpsUrl?,
    ): HttpsUrl? {
      val value = this[key] as? String
      // For example, "<null>" returns null, while a value that is not a valid HTTPS URL, or a
      // missing key, returns defaultValue.
      return if (value == "<null>") {
        null
      } else {
        value?.toHttpsUrlOrNull() ?: defaultValue
      }
    }

    private fun <T> Map<String, Any>.get(key: String, deserializer: DeserializationStrategy<T>): T? {
      // A missing or non-String value returns null without logging; only a string that fails to
      // decode is logged.
      return (this[key] as? String)
        ?.let {
          runCatching { json.decodeFromString(deserializer, it) }
            .onFailure { log.e("Failed to parse '$key' value: $it") }
            .getOrNull()
        }
    }

    // endregion Get helpers
  }
}
