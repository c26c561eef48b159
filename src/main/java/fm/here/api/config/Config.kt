/*
 * Groups service base URLs, API keys, timeouts, image sizes, optional Firebase settings and socket
 * settings into one immutable value.
 */
package fm.here.api.config

import fm.here.api.data.Url
import kotlin.time.Duration

/**
 * The socketOrigin default reads the baseUrl passed in the same call, so callers who set only
 * baseUrl get sockets on that origin; firebaseOptions may be null.
 */
data class Config(
  val baseUrl: Url,
  val baseFunctionsUrl: Url,
  val connectTimeout: Duration,
  val discordApiUrl: Url,
  val readTimeout: Duration,
  val firebaseOptions: FirebaseOptions?,
  val giphyApiKey: String,
  val giphyBaseUrl: Url,
  val imageSizes: ImageSizes,
  val typesenseApiKey: String,
  val typesenseBaseUrl: Url,
  val youTubeApiKey: String,
  val youTubeSearchBaseUrl: Url,
  val socketOrigin: Url = baseUrl,
  val socketPath: String = "/socket.io/",
  val socketNamespace: String = "/",
) {
  data class ImageSizes(val large: Int, val medium: Int, val small: Int)
  data class FirebaseOptions(
    val projectId: String,
    val apiKey: String,
    val applicationId: String,
    val databaseUrl: String,
    val storageBucket: String,
    val authDomain: String,
  )
}
