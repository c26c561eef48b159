package fm.here.core.config

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import fm.here.core.parceler.DurationParceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import kotlin.time.Duration

@Parcelize
@Keep
data class EnvironmentConfig(
    @SerializedName("webRTCConfig")
    val webRtcConfig: WebRtcConfig?
) : Parcelable {
    @Parcelize
    data class WebRtcConfig(
        @TypeParceler<Duration, DurationParceler>
        val backgroundPlaybackTimeout: Duration,
        val retryCount: Int,
        @TypeParceler<Duration, DurationParceler>
        val retryInterval: Duration,
        @TypeParceler<Duration, DurationParceler>
        val pingInterval: Duration,
        @TypeParceler<Duration, DurationParceler>
        val connectTimeout: Duration,
        @TypeParceler<Duration, DurationParceler>
        val readTimeout: Duration,
        @TypeParceler<Duration, DurationParceler>
        val statsUpdateInterval: Duration,
        val videoServerUrlPattern: String,
        val iceServers: List<IceServer>,
        val statsDefault: Stats
    ) : Parcelable {
        @Parcelize
        data class IceServer(
            val uri: String,
            val credential: Credential?
        ) : Parcelable {
            @Parcelize
            data class Credential(
                val username: String,
                val password: String
            ) : Parcelable
        }

        @Parcelize
        @Keep
        data class Stats(
            @SerializedName("keys")
            val keys : List<String?>?,
            @SerializedName("updateInterval")
            @TypeParceler<Duration, DurationParceler>
            val updateInterval: Duration?
        ) : Parcelable {

            companion object {
                /**
                 * Both fields are null here, not an empty list or a zero interval.
                 */
                val EMPTY = Stats(keys = null, updateInterval = null)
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
                statsDefault = Stats.EMPTY
            )
        }
    }

    companion object {
        /**
         * Holds WebRtcConfig.EMPTY rather than null, so webRtcConfig is non-null in this instance.
         */
        val EMPTY = EnvironmentConfig(webRtcConfig = WebRtcConfig.EMPTY)
    }
}
