package fm.here.core.config

import android.os.Parcelable
import androidx.compose.runtime.Immutable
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
        val socketOrigin: String? = null,
        val socketPath: String? = null,
        val socketNamespace: String? = null,
    ) : Parcelable {

        @Parcelize
        @Immutable
        data class FirebaseOptions(
            val apiKey: String,
            val appId: String,
            val databaseUrl: String,
            val gcmSenderId: String,
            val storageBucket: String,
        ) : Parcelable {

            companion object {
                /**
                 * Every string here is blank. Prefer the nullable firebaseOptions slot in
                 * ApiConfig to mark that no options exist.
                 */
                val EMPTY = FirebaseOptions(
                    apiKey = "",
                    appId = "",
                    databaseUrl = "",
                    gcmSenderId = "",
                    storageBucket = "",
                )
            }

            /**
             * Each field uses its own formatting helper: apiKey goes through brief(), appId and
             * gcmSenderId are quoted, databaseUrl uses quotedIfFalsey() and storageBucket is
             * written raw. A new field should pick its helper on purpose, since toString() and so
             * every log line uses this text.
             */
            fun prettyPrint(): String =
                "EnvironmentConfig.ApiConfig.FirebaseOptions(" +
                    "apiKey=${apiKey.brief()}, " +
                    "appId=${appId.quoted()}, " +
                    "databaseUrl=${databaseUrl.quotedIfFalsey()}, " +
                    "gcmSenderId=${gcmSenderId.quoted()}, " +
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
        val user: Int,
        val userBanner: Int,
        val hub: Int,
        val hubBanner: Int,
        val hubBannerSmall: Int,
        val group: Int,
        val groupBanner: Int,
        val groupBannerSmall: Int,
        val radioShow: Int,
        val radioShowBanner: Int,
    ) : Parcelable {

        companion object {
            val EMPTY = ImageSizes(
                user = 0,
                userBanner = 0,
                hub = 0,
                hubBanner = 0,
                hubBannerSmall = 0,
                group = 0,
                groupBanner = 0,
                groupBannerSmall = 0,
                radioShow = 0,
                radioShowBanner = 0,
            )
        }
    }

    @Parcelize
    @Immutable
    data class MediaConfig(
        val maxReplyListReplyCount: Int,
        val maxUserCount: Int,
        val velocity: Velocity,
    ) : Parcelable {

        @Parcelize
        @Immutable
        data class Velocity(
            /** All millis */
            val frequency: @RawValue Duration,

            /** All millis */
            val slotTimeout: @RawValue Duration,

            val slotsPerUser: Int,
        ) : Parcelable {

            companion object {
                /**
                 * Named arguments here follow a different order than the declaration; that is fine
                 * because every argument is named.
                 */
                val EMPTY = Velocity(
                    frequency = 0.seconds,
                    slotsPerUser = 0,
                    slotTimeout = 0.seconds,
                )
            }
        }

        companion object {
            val EMPTY = MediaConfig(
                maxReplyListReplyCount = 0,
                maxUserCount = 0,
                velocity = Velocity.EMPTY,
            )
        }
    }

    @Parcelize
    @Immutable
    data class UiConfig(
        val authorityMinimumRequired: Int,
        val randomPlaylistSizeUnverifiedRadioShow: Int,
        val reservedRouteToasts: List<String>,
    ) : Parcelable {

        companion object {
            val EMPTY = UiConfig(
                authorityMinimumRequired = 0,
                randomPlaylistSizeUnverifiedRadioShow = 0,
                reservedRouteToasts = listOf(),
            )
        }
    }

    @Parcelize
    @Immutable
    data class WebRtcConfig(
        val callTimeout: Duration,
        val maxPublishVideoBitrate: Int,
        val maxVideoPublishBitrate: Int,
        val maxVideoPublishResolution: VideoResolution,
        val maxVideoSubscribeBitrate: Int,
        val maxVideoSubscribeResolution: VideoResolution,
        val reconnectTimeout: Duration,
        val reconnectMaxRetries: Int,
        val startVolume: Int,
        val stunServers: WebRtcService.StunServerConfigs,
    ) : Parcelable {

        /**
         * The width and height are upper bounds for a video stream; EMPTY sets both to zero.
         */
        @Parcelize
        data class VideoResolution(
            val maxWidth: Int,
            val maxHeight: Int,
        ) : Parcelable

        companion object {
            val EMPTY = WebRtcConfig(
                callTimeout = 0.seconds,
                maxPublishVideoBitrate = 0,
                maxVideoPublishBitrate = 0,
                maxVideoPublishResolution = VideoResolution(
                    maxWidth = 0,
                    maxHeight = 0,
                ),
                maxVideoSubscribeBitrate = 0,
                maxVideoSubscribeResolution = VideoResolution(
                    maxWidth = 0,
                    maxHeight = 0,
                ),
                reconnectTimeout = 0.seconds,
                reconnectMaxRetries = 0,
                startVolume = 0,
                stunServers = WebRtcService.StunServerConfigs.EMPTY,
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
