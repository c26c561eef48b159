package fm.here.core.config

import android.os.Parcelable
import fm.here.core.data.HttpsUrl
import fm.here.core.data.Url
import fm.here.core.parceler.DurationParceler
import kotlin.time.Duration
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

// Holds the nested configuration classes: ApiConfig with its FirebaseOptions,
// ConfigCatConfig, ImageSizes and MediaConfig, each with its parcel support.
@Parcelize
data class EnvironmentConfig(
    val story: StoryConfig,
    val sse: SseConfig,
    val api: ApiConfig,
    val images: ImageSizes,
    val media: MediaConfig,
    val push: PushConfig,
    val integrations: IntegrationsConfig,
    val configCat: ConfigCatConfig,
    val audioRecordingMaxDurationSeconds: Int,
) : Parcelable {

  companion object {
    /**
     * Placeholder built from each nested EMPTY, with a zero recording limit.
     */
    val EMPTY = EnvironmentConfig(
      StoryConfig.EMPTY,
      SseConfig.EMPTY,
      ApiConfig.EMPTY,
      ImageSizes.EMPTY,
      MediaConfig.EMPTY,
      PushConfig.EMPTY,
      IntegrationsConfig.EMPTY,
      ConfigCatConfig.EMPTY,
      0,
    )
  }

  /**
   * The TypeParceler makes Parcelize write every Duration property of this class through
   * DurationParceler; it covers only this class, so ConfigCatConfig repeats it.
   */
  @Parcelize
  @TypeParceler<Duration, DurationParceler>()
  data class ApiConfig(
    val baseV1: Url,
    val baseV4: Url,
    val databaseTimeout: Duration,
    val omnibusBase: Url,
    val omnibusPollingInterval: Duration,
    val firebase: FirebaseOptions?,
    val hereApi: String,
    val hereApiUrl: Url,
    val hereAuth: String,
    val hereAuthUrl: Url,
    val gcsRaw: String,
    val gcsRawUrl: Url,
    val gcsPublicBucketUrl: Url,
    val legacyJwt: String,
    val exchangedJwt: String,
  ) : Parcelable {

    companion object {
      /**
       * firebase is null here, so code reading EMPTY must handle missing FirebaseOptions; both
       * durations are ZERO.
       */
      val EMPTY = ApiConfig(
        Url.EMPTY,
        Url.EMPTY,
        Duration.ZERO,
        Url.EMPTY,
        Duration.ZERO,
        null,
        "",
        Url.EMPTY,
        "",
        Url.EMPTY,
        "",
        Url.EMPTY,
        Url.EMPTY,
        "",
        "",
      )
    }

    // Must be Parcelable because ApiConfig parcels it as a property.
    @Parcelize
    data class FirebaseOptions(
      val projectId: String,
      val apiKey: String,
      val applicationId: String,
      val databaseUrl: String,
      val storageBucket: String,
      val authDomain: String,
    ) : Parcelable
  }

  /**
   * Needs its own TypeParceler for its two Duration timeouts.
   */
  @Parcelize
  @TypeParceler<Duration, DurationParceler>()
  data class ConfigCatConfig(
    val connectTimeout: Duration,
    val readTimeout: Duration,
    val sdkKey: String,
  ) : Parcelable {
    companion object {
      val EMPTY = ConfigCatConfig(Duration.ZERO, Duration.ZERO, "")
    }
  }

  @Parcelize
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

}
