package fm.here.ui.features.room

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.core.analytics.Analytics
import fm.here.core.config.FeatureFlags
import fm.here.core.deeplink.Deeplinks
import fm.here.core.features.board.BoardElementRepository
import fm.here.core.features.board.data.BoardElement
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
import fm.here.ui.features.room.feed.RoomFeedPresenter
import fm.here.ui.features.room.webrtc.RoomWebRtcPresenter
import fm.here.uicore.config.Config
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RoomPresenter private constructor(
    private val analytics: Analytics,
    private val boardElementRepository: BoardElementRepository,
    private val chatRepository: ChatRepository,
    private val config: Config,
    private val deeplinks: Deeplinks,
    private val featureFlags: FeatureFlags,
    private val friendsRepository: FriendsRepository,
    private val mediaDownloader: MediaDownloader,
    private val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    private val random: Random,
    private val roomEventRepository: RoomEventRepository,
    private val roomFeedItemRepository: RoomFeedItemRepository,
    private val roomFeedPresenter: RoomFeedPresenter,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomPresenceManager: RoomPresenceManager,
    private val roomPresenceRepository: RoomPresenceRepository,
    private val roomRepository: RoomRepository,
    private val roomWaitlistRepository: RoomWaitlistRepository,
    private val screen: RoomScreen,
    private val userId: String,
    private val userProfileRepository: UserProfileRepository,
    private val webRtcPresenter: RoomWebRtcPresenter,
    private val youTubeSearchRepository: YouTubeSearchRepository,
) : Presenter<Room.State> {

    // Sends a reaction aimed from the local camera at the given angle and distance;
    // does nothing while there is no own camera element.
    private fun sendReactionDirected(
        scope: CoroutineScope,
        ownCameraElementState: State<BoardElement.Camera?>,
        elementsState: State<PersistentList<BoardElement>>,
        sendState: MutableState<(Room.Event) -> Unit>,
        emoji: String,
        angle: Int,
        distance: Float,
    ) {
        // The camera is read once, before launching, so the target uses the camera position at
        // call time even if the camera moves before the coroutine runs.
        val ownCameraElement = ownCameraElementState.value ?: return
        scope.launch {
            val radians = Math.toRadians(angle.toDouble())
            // Angle is in degrees, with 0 along +x and 90 along +y. Example: camera at (10, 20),
            // angle 0, distance 100 gives (110, 20); angle 90 gives about (10, 120), since
            // cos(90°) is only near zero. A negative distance aims the opposite way.
            val targetX = ownCameraElement.x + (cos(radians) * distance).toFloat()
            val targetY = ownCameraElement.y + (sin(radians) * distance).toFloat()
            // sendState is read only when the coroutine runs, so whichever sender is current then
            // receives the event. The target is absolute, not an offset.
            sendState.value(Room.Event.SendReaction(emoji = emoji, x = targetX, y = targetY))
        }
    }

    companion object
}
