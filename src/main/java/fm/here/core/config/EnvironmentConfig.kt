package fm.here.core.config

import android.os.Parcelable
import androidx.compose.runtime.Immutable
import fm.here.core.data.BoardId
import fm.here.core.data.HttpsUrl
import fm.here.core.data.Url
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

@Parcelize
data class EnvironmentConfig(
    val id: EnvironmentId,
    val isProduction: Boolean,
    val displayName: String,
    val api: ApiConfig,
    val configCat: ConfigCatConfig,

    /**
     * Hostnames to match when opening [Intent.ACTION_VIEW].
     *
     * Example: `"www.example.com"`
     */
    val deeplinkHostNames: Set<String>,

    /**
     * Hostnames to match for [FirebaseDynamicLinks].
     *
     * Example: `"example.page.link"`
     */
    val dynamicLinkHostNames: Set<String>,

    /**
     * The "OAuth 2.0 client ID" as seen at https://console.cloud.google.com/ >
     * Project > APIs & Services > Credentials > $WEB_APP_URL > Clients > $client.
     */
    val googleServerClientId: String?,

    val imageSizes: ImageSizes,
    val media: MediaConfig,

    /**
     * The default set of reserved keywords.
     *
     * We use this as an additional check when no dynamic environment config is available.
     */
    val reservedRoutesDefault: Set<String>,

    val sentryDsn: String?,
    val signInWithEmailLinkUrl: HttpsUrl?,
    val ui: UiConfig,
    val webRtc: WebRtcConfig,
    val isRevived: Boolean = false,
) : Parcelable {

    @Parcelize
    @Immutable
    data class ApiConfig(
        val baseUrl: Url,
        val baseFunctionsUrl: Url,
        val connectTimeout: Duration,
        val discordApiUrl: Url,
        val readTimeout: Duration,

        /**
         * Parsed from `google-services.json` (see
         * [fm.here.core.config.util.FirebaseUtil.parseOptionsFromJson]).
         */
        val firebaseOptions: FirebaseOptions?,

        val giphyApiKey: String,
        val giphyBaseUrl: Url,
        val typesenseApiKey: String,
        val typesenseBaseUrl: Url,
        val youTubeApiKey: String,
        val youTubeSearchBaseUrl: Url,

        /**
         * The base socket origin - used for both HTTP and Websocket connections.  If not set, will
         * just use [this.baseUrl].
         *
         * Example for a server running at `localhost:8080`: `"http://localhost:8080"`
         */
        val socketOrigin: Url = baseUrl,
        val socketPath: String = "/socket.io/",
        val socketNamespace: String = "/",
    ) : Parcelable {

        @Parcelize
        @Immutable
        data class FirebaseOptions(
            val projectId: String,
            val apiKey: String,
            val applicationId: String,
            val databaseUrl: String,
            val storageBucket: String,
            val authDomain: String,
        ) : Parcelable {

            companion object {
                /**
                 * Every string here is blank. Prefer the nullable firebaseOptions slot in
                 * ApiConfig to mark that no options exist.
                 */
                val EMPTY = FirebaseOptions(
                    projectId = "",
                    apiKey = "",
                    applicationId = "",
                    databaseUrl = "",
                    storageBucket = "",
                    authDomain = "",
                )
            }

            /**
             * Each field uses its own formatting helper: apiKey goes through brief(), applicationId,
             * projectId and authDomain are quoted, databaseUrl uses quotedIfFalsey() and storageBucket is
             * written raw. A new field should pick its helper on purpose, since toString() and so
             * every log line uses this text.
             */
            fun prettyPrint(): String =
                "EnvironmentConfig.ApiConfig.FirebaseOptions(" +
                    "apiKey=${apiKey.brief()}, " +
                    "applicationId=${applicationId.quoted()}, " +
                    "projectId=${projectId.quoted()}, " +
                    "authDomain=${authDomain.quoted()}, " +
                    "databaseUrl=${databaseUrl.quotedIfFalsey()}, " +
                    "storageBucket=$storageBucket)"

            /**
             * Overriding toString() sends string templates and logging through prettyPrint()
             * instead of the field dump that a data class generates.
             */
            override fun toString(): String = prettyPrint()
        }

        companion object {
            /**
             * Both timeouts are zero, firebaseOptions is null rather than FirebaseOptions.EMPTY,
             * and the three socket fields take their null defaults. Some URLs use Url("") and
             * others use Url.EMPTY, so check how Url defines equality before comparing them.
             */
            val EMPTY = ApiConfig(
                baseUrl = Url(""),
                baseFunctionsUrl = Url.EMPTY,
                connectTimeout = 0.seconds,
                discordApiUrl = Url.EMPTY,
                readTimeout = 0.seconds,
                firebaseOptions = null,
                giphyApiKey = "",
                giphyBaseUrl = Url(""),
                typesenseApiKey = "",
                typesenseBaseUrl = Url(""),
                youTubeApiKey = "",
                youTubeSearchBaseUrl = Url.EMPTY,
            )
        }
    }

    @Parcelize
    @Immutable
    data class ConfigCatConfig(
        /**
         * Hard-coded to https://configcat.com/docs/sdk-reference/kotlin/#auto-polling.
         */
        val pollingIntervalSeconds: Long,

        /**
         * Hard-coded to https://configcat.com/docs/sdk-reference/kotlin/#create-a-client-instance.
         */
        val pollingMode: PollingMode,

        /**
         * The variation id of the default realtime configuration environment.
         *
         * @see <a href='https://configcat.com/docs/advanced/feature-branching/'>Feature Branching</a>
         */
        val realtimeConfigEnvironment: String,

        /**
         * The default realtime configuration environment to use when we're awaiting the routing
         * configuration (aka [SDKKey], or "SDK Key").  The routing configuration determines which
         * realtime group environment the user should use from their Group settings.
         *
         * [realtimeConfigEnvironment][ConfigCatConfig.realtimeConfigEnvironment] is not suitable
         * here, as it changes with every routing configuration update.
         */
        val realtimeConfigEnvironmentDefault: EnvironmentId,

        /**
         * The dynamic realtime config API Key.  This grants access to all the dynamic
         * configurations and associated environments hosted by ConfigCat.
         *
         * JSON Example:
         * ```
         * {
         *     "sdkKey": "foo-bar-baz",
         *     "logging": false,
         *     "logLevel": "off",
         *     "environments": {
         *         "noth": "V4oh",
         *         "ing": "s0Nt"
         *     }
         * }
         * ```
         *
         * @see <a href='https://configcat.com/docs/sdk-reference/kotlin/#sdk-key'>Getting your SDK Key</a>
         * @see <a href='https://app.configcat.com/sdkkey'>Find your SDK Key</a>
         * @see <a href='https://configcat.com/docs/advanced/feature-branching/'>Feature Branching</a>
         * @see ConfigCatService
         */
        val sdkKey: SDKKey,
    ) : Parcelable {

        /**
         * realtimeConfigEnvironment is printed under the label "defaultRealtimeConfigEnvironment",
         * and realtimeConfigEnvironmentDefault under its own name. Search logs by these printed
         * labels, not the property names. The nested key is expanded through its own
         * prettyPrint().
         */
        fun prettyPrint(): String =
            "EnvironmentConfig.ConfigCatConfig(" +
                    "pollingIntervalSeconds=$pollingIntervalSeconds, " +
                    "pollingMode=$pollingMode, " +
                    "defaultRealtimeConfigEnvironment=$realtimeConfigEnvironment, " +
                    "realtimeConfigEnvironmentDefault=$realtimeConfigEnvironmentDefault, " +
                    "sdkKey=${sdkKey.prettyPrint()}" +
                    ")"

        /**
         * Overriding toString() means logs of this config use prettyPrint(), including the nested
         * SDKKey text.
         */
        override fun toString(): String = prettyPrint()

        @Parcelize
        @Immutable
        data class SDKKey(
            val apiKey: String?,
            val environmentsMap: Map<String, String>,
            val logLevel: String,
            val logging: Boolean,
        ) : Parcelable {

            // All four fields are printed as they are, with no helper applied to apiKey; a null
            // apiKey prints as "null".
            fun prettyPrint() =
                "EnvironmentConfig.ConfigCatConfig.SDKKey(" +
                        "apiKey=$apiKey, " +
                        "environmentsMap=$environmentsMap, " +
                        "logLevel=$logLevel, " +
                        "logging=$logging" +
                        ")"

            // Overriding toString() matters because the enclosing prettyPrint() and any direct
            // logging of this key both end up here.
            override fun toString(): String = prettyPrint()
        }

        companion object {
            /**
             * Polling is Manual with a zero interval. sdkKey.apiKey is an empty string here, not
             * null, so a null check alone does not tell this instance apart from a loaded one.
             */
            val EMPTY = ConfigCatConfig(
                pollingIntervalSeconds = 0,
                pollingMode = PollingMode.Manual,
                realtimeConfigEnvironment = "",
                realtimeConfigEnvironmentDefault = EnvironmentId.EMPTY,
                sdkKey = SDKKey(
                    apiKey = "",
                    environmentsMap = emptyMap(),
                    logLevel = "",
                    logging = false,
                )
            )
        }
    }

    @Parcelize
    @Immutable
    data class ImageSizes(
        val large: Int,
        val medium: Int,
        val small: Int,
    ) : Parcelable {

        companion object {
            val EMPTY = ImageSizes(0, 0, 0)
        }
    }

    @Parcelize
    @Immutable
    data class MediaConfig(
        val snapApiKey: String,
        val snapLensGroupId: String,
        val snapLensPreviewUrl: HttpsUrl,
        val videoCacheDir: String,
        val videoCacheMegs: Long,
    ) : Parcelable {

        companion object {
            /**
             * videoCacheMegs is a Long, so the 0 here widens from an Int literal.
             */
            val EMPTY = MediaConfig("", "", HttpsUrl.EMPTY, "", 0)
        }
    }

    @Parcelize
    @Immutable
    data class UiConfig(
        val assets: Assets,
        val caching: Caching,
        val lobbyBackgroundConfigDefault: LobbyBackgroundConfig,
        val newbieRoomId: BoardId,
        val onboardingBoardId: BoardId,
        val mediaPlayerPath: String,
        val soundEffectsConfigDefault: SoundEffectsConfig,
        val websiteUrl: HttpsUrl,
        val videoCountLimitDefault: Int,
    ) : Parcelable {

        companion object {
            /**
             * Arguments are positional. newbieRoomId and onboardingBoardId are both BoardId, so
             * swapping them would still compile.
             */
            val EMPTY = UiConfig(
                Assets.EMPTY,
                Caching.EMPTY,
                LobbyBackgroundConfig.EMPTY,
                BoardId.EMPTY,
                BoardId.EMPTY,
                "",
                SoundEffectsConfig.EMPTY,
                HttpsUrl.EMPTY,
                0
            )
        }

        @Parcelize
        data class Assets(
            val callingBackgroundImageDefault: HttpsUrl,
            val createGroupImageDefault: HttpsUrl,
            val createGroupHeaderImageDefault: HttpsUrl,
            val createGroupSizzleImageDefault: HttpsUrl,
            val emptyGroupsImage1Default: HttpsUrl,
            val emptyGroupsImage2Default: HttpsUrl,
            val groupsFeedbackSuccess: HttpsUrl,
            val noFriendRequestsImageDefault: HttpsUrl,
            val noFriendsImageDefault: HttpsUrl,
            val technicalDifficultiesImageDefault: HttpsUrl,
            val templateBuildImageDefault: HttpsUrl,
            val templateNewbieImageDefault: HttpsUrl,
            val templateSurpriseImageDefault: HttpsUrl,
            /**
             * A background image to use for the YouTube search screen.
             */
            val youTubeSearchBackground: HttpsUrl,
            /**
             * What image do we show when we have no YouTube search results
             */
            val youTubeSearchNoResults: HttpsUrl,
            /**
             * What image do we show when we start a YouTube search
             */
            val youTubeSearchStart: HttpsUrl,
            /**
             * A background image to use for the YouTube suggestions screen.
             */
            val youTubeSuggestionsBackground: HttpsUrl,
        ) : Parcelable {

            companion object {
                /**
                 * All seventeen fields are HttpsUrl, so positional order is not checked by the
                 * compiler. Keep the count in step with the constructor.
                 */
                val EMPTY = HttpsUrl.EMPTY.let {
                    Assets(it, it, it, it, it, it, it, it, it, it, it, it, it, it, it, it, it)
                }
            }
        }

        @Parcelize
        data class Caching(
            val avatarImageCacheDir: String,
            val avatarImageCacheMegs: Int,
            val imageCacheDir: String,
            val imageCacheMegs: Int,
            val pickerImageCacheDir: String,
            val pickerImageCacheMegs: Int,
            val uiImageCacheDir: String,
            val uiImageCacheMegs: Int,
        ) : Parcelable {

            companion object {
                /**
                 * Every directory is an empty string and every size is 0.
                 */
                val EMPTY = Caching("", 0, "", 0, "", 0, "", 0)
            }
        }

        @Parcelize
        data class LobbyBackgroundConfig(
            val backgrounds: List<HttpsUrl>,
        ) : Parcelable {

            companion object {
                /**
                 * EMPTY and Default both hold an empty list, so as data class values they compare
                 * equal.
                 */
                val EMPTY = LobbyBackgroundConfig(emptyList())

                val Default = LobbyBackgroundConfig(emptyList())
            }
        }

        /** Optional sound effect URLs; a null entry means no sound is played. */
        @Parcelize
        data class SoundEffectsConfig(
            val inviteReceived: HttpsUrl?,
            val messageReceived: HttpsUrl?,
            val roomAddItem: HttpsUrl?,
            val roomJoin: HttpsUrl?,
            val roomLeave: HttpsUrl?,
            val roomMessage: HttpsUrl?,
            val roomTrash: HttpsUrl?,
            val roomWaitlist: HttpsUrl?,
            val userCardFanOut: HttpsUrl?,
            val voiceNoteRecorded: HttpsUrl?,
        ) : Parcelable {

            companion object {
                /**
                 * All ten entries are null, so no sound effect plays. The arguments are positional, so any
                 * new constructor field needs one more null here, in matching order.
                 */
                val EMPTY = SoundEffectsConfig(null, null, null, null, null, null, null, null, null, null)
            }
        }
    }

    @Parcelize
    @Immutable
    data class WebRtcConfig(
        val backgroundPlaybackTimeout: Duration,
        val retryCount: Int,
        val retryInterval: Duration,
        val pingInterval: Duration,
        val connectTimeout: Duration,
        val readTimeout: Duration,
        val statsUpdateInterval: Duration,
        val videoServerUrlPattern: String,
        val iceServers: List<IceServer>,
        val statsDefault: Stats,
    ) : Parcelable {

        /**
         * Credential is nullable, so a server can be listed by URI alone.
         */
        @Parcelize
        data class IceServer(
            val uri: String,
            val credential: Credential?,
        ) : Parcelable {

            @Parcelize
            data class Credential(
                val username: String,
                val password: String,
            ) : Parcelable
        }

        @Parcelize
        data class Stats(
            val outCriticalVideoBitrate: Int,
            val outPoorVideoBitrate: Int,
            val outRunningAverageCount: Int,
            val inCriticalVideoBitrate: Int,
            val inPoorVideoBitrate: Int,
            val inCriticalAudioBitrate: Int,
            val inPoorAudioBitrate: Int,
            val inRunningAverageCount: Int,
        ) : Parcelable {

            companion object {
                val EMPTY = Stats(0, 0, 0, 0, 0, 0, 0, 0)
            }
        }

        companion object {
            /**
             * Zero for every duration and retry count, an empty URL pattern and no ICE servers.
             */
            val EMPTY = WebRtcConfig(
                backgroundPlaybackTimeout = Duration.ZERO,
                retryCount = 0,
                retryInterval = Duration.ZERO,
                pingInterval = Duration.ZERO,
                connectTimeout = Duration.ZERO,
                readTimeout = Duration.ZERO,
                statsUpdateInterval = Duration.ZERO,
                videoServerUrlPattern = "",
                iceServers = emptyList(),
                statsDefault = Stats.EMPTY,
            )
        }
    }

    companion object {
        /**
         * isRevived is left at its default of false, and every nested section reuses that
         * section's own EMPTY. An instance built this way therefore has no hosts, keys, sizes or
         * timeouts.
         */
        val EMPTY = EnvironmentConfig(
            id = EnvironmentId.EMPTY,
            isProduction = false,
            displayName = "",
            api = ApiConfig.EMPTY,
            configCat = ConfigCatConfig.EMPTY,
            deeplinkHostNames = emptySet(),
            dynamicLinkHostNames = emptySet(),
            googleServerClientId = null,
            imageSizes = ImageSizes.EMPTY,
            media = MediaConfig.EMPTY,
            reservedRoutesDefault = emptySet(),
            sentryDsn = null,
            signInWithEmailLinkUrl = null,
            ui = UiConfig.EMPTY,
            webRtc = WebRtcConfig.EMPTY,
        )
    }
}

// Text helpers for the prettyPrint() functions above.
private fun String.quoted(): String = "\"$this\""

private fun String.quotedIfFalsey(): String = if (isEmpty()) quoted() else this

/** Keeps a secret out of the logs: only its first four characters and its length. */
private fun String.brief(): String = if (isEmpty()) quoted() else "${take(4)}…($length)"
