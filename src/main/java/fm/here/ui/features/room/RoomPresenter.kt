package fm.here.ui.features.room

import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.data.degrees
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.data.Bp
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomEventRepository
import fm.here.core.features.room.RoomFeedItemRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomPresenceManager
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.core.features.youtube.YouTubeSearchRepository
import fm.here.media.downloader.MediaDownloader
import fm.here.ui.features.board.BoardLimits
import fm.here.ui.features.room.feed.RoomFeedPresenter
import fm.here.ui.features.room.webrtc.RoomWebRtcPresenter
import fm.here.uicore.config.Config
import kotlin.random.Random

/**
 * Circuit presenter producing Room.State for one RoomScreen and userId. Internal dependencies are
 * reachable from other code in this module, while private ones stay confined to this class. Random
 * is injected, so the caller controls its seed.
 */
class RoomPresenter(
  internal val analytics: Analytics,
  internal val boardElementRepository: BoardElementRepository,
  private val chatRepository: ChatRepository,
  private val config: Config,
  private val deeplinks: Deeplinks,
  private val featureFlags: FeatureFlags,
  private val friendsRepository: FriendsRepository,
  internal val mediaDownloader: MediaDownloader,
  internal val navigator: Navigator,
  internal val onlineStatusRepository: OnlineStatusRepository,
  private val random: Random,
  internal val roomEventRepository: RoomEventRepository,
  private val roomFeedItemRepository: RoomFeedItemRepository,
  private val roomFeedPresenter: RoomFeedPresenter,
  private val roomMemberRepository: RoomMemberRepository,
  private val roomPresenceManager: RoomPresenceManager,
  private val roomPresenceRepository: RoomPresenceRepository,
  private val roomRepository: RoomRepository,
  private val roomWaitlistRepository: RoomWaitlistRepository,
  internal val screen: RoomScreen,
  internal val userId: String,
  internal val userProfileRepository: UserProfileRepository,
  private val webRtcPresenter: RoomWebRtcPresenter,
  private val youTubeSearchRepository: YouTubeSearchRepository,
) : Presenter<Room.State> {

  companion object {
    /**
     * Built once and shared by every RoomPresenter instance. The arguments are positional, so
     * reordering them silently changes which limit each value sets; the first four are Bp values
     * and the last two are angles.
     */
    private val limits =
      BoardLimits(
        Bp(10_000),
        Bp(50),
        Bp(3_000),
        Bp(250),
        45.degrees,
        1.degrees,
      )
  }
}
