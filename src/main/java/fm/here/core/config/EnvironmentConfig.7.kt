package fm.here.core.config

import android.os.Parcelable
import fm.here.core.data.BoardId
import fm.here.core.data.HttpsUrl
import kotlinx.parcelize.Parcelize

/** Environment-specific configuration including media, visuals, and runtime settings. */
@Parcelize
data class EnvironmentConfig(
  val ui: UiConfig,
  val webRtc: WebRtcConfig,
) : Parcelable {
    companion object {
        /**
         * Built from each section's own EMPTY value, so a placeholder config never holds null
         * sections.
         */
        val EMPTY = EnvironmentConfig(UiConfig.EMPTY, WebRtcConfig.EMPTY)
    }

  @Parcelize
  data class UiConfig(
    val assets: Assets,
    val caching: Caching,
    val lobbyBackground: LobbyBackgroundConfig,
    val defaultRoomId: BoardId,
    val inviteReturnRoomId: BoardId,
    val userCardFanOutSound: String,
    val sfx: SoundEffectsConfig,
    val whatsNewUrl: HttpsUrl,
    val signedOutVisibleTileCount: Int,
  ) : Parcelable {
    companion object {
      /**
       * Placeholder values, including a signed-out tile count of zero.
       */
      val EMPTY = UiConfig(
        assets = Assets.EMPTY,
        caching = Caching.EMPTY,
        lobbyBackground = LobbyBackgroundConfig.EMPTY,
        defaultRoomId = BoardId.EMPTY,
        inviteReturnRoomId = BoardId.EMPTY,
        userCardFanOutSound = "",
        sfx = SoundEffectsConfig.EMPTY,
        whatsNewUrl = HttpsUrl.EMPTY,
        signedOutVisibleTileCount = 0,
      )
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
  data class WebRtcConfig(
    val iceServers: List<IceServer>,
  ) : Parcelable {
    companion object {
      /**
       * Holds no ICE servers.
       */
      val EMPTY = WebRtcConfig(emptyList())
    }

    @Parcelize
    data class IceServer(
      val urls: List<String>,
      val username: String?,
      val credential: String?,
    ) : Parcelable
  }
}
