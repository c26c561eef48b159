package fm.here.core.config

import android.os.Parcel
import android.os.Parcelable
import fm.here.core.data.Url
import fm.here.core.parceler.DurationParceler
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
data class EnvironmentConfig(
    val apiConfig: ApiConfig,
    val defaultStreamsRelease: String,
    val googlePlayWebClientId: String,
    val gtmContainerId: String,
    val snapchatListeningEnabled: Boolean = false,
) : Parcelable {

    @Parcelize
    data class FirebaseOptions(
        val applicationId: String,
        val apiKey: String,
        val projectId: String
    ) : Parcelable

    // Durations are parcelled through DurationParceler.
    @Parcelize
    @TypeParceler<Duration, DurationParceler>()
    /**
     * socketOrigin defaults to the baseUrl given in the same constructor call. copy(baseUrl = ...)
     * keeps the old socketOrigin unless it is passed too.
     */
    data class ApiConfig(
        val baseUrl: Url,
        val baseFunctionsUrl: Url,
        val connectTimeout: Duration,
        val discordApiUrl: Url,
        val readTimeout: Duration,
        val firebaseOptions: FirebaseOptions?,
        val giphyApiKey: String,
        val giphyBaseUrl: Url,
        val typesenseApiKey: String,
        val typesenseBaseUrl: Url,
        val youTubeApiKey: String,
        val youTubeSearchBaseUrl: Url,
        val socketOrigin: Url = baseUrl,
        val socketPath: String = "/socket.io/",
        val socketNamespace: String = "/",
    ) : Parcelable {
        companion object {
            /**
             * Blank keys and base URLs. Only the Discord, Giphy and YouTube addresses and the
             * one-minute timeouts hold usable values. firebaseOptions is null, so callers must
             * handle its absence.
             */
            val EMPTY = ApiConfig(
                baseUrl = Url(""),
                baseFunctionsUrl = Url(""),
                connectTimeout = 1.minutes,
                discordApiUrl = Url("https://discord.com/api/v8"),
                readTimeout = 1.minutes,
                firebaseOptions = null,
                giphyApiKey = "",
                giphyBaseUrl = Url("https://giphy.com/"),
                typesenseApiKey = "",
                typesenseBaseUrl = Url(""),
                youTubeApiKey = "",
                youTubeSearchBaseUrl = Url("https://www.youtube.com/"),
            )
        }
    }

    companion object {
        /**
         * Takes ApiConfig.EMPTY, so it inherits the same blank keys and URLs.
         */
        val EMPTY = EnvironmentConfig(
            apiConfig = ApiConfig.EMPTY,
            defaultStreamsRelease = "",
            googlePlayWebClientId = "",
            gtmContainerId = "",
            snapchatListeningEnabled = false
        )
    }
}
