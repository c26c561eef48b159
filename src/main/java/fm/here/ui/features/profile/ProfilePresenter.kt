/*
 * Builds the profile screen state from observed repository streams and local UI flags. The
 * profile, online status, friend lists and DM unread count are collected as state, while room
 * presence and card titles come from produceState loops. How the user relates to the signed-in
 * user is worked out in a fixed order of checks. Events navigate, flip local flags, or launch
 * suspend helpers in the composition's scope, handing them this presenter or the flags they
 * update. Each picker is presented only while its flag is set.
 */
package fm.here.ui.features.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.mapState
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.immutableSetOf
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.presence.OnlineStatusRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.room.RoomPresenceRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.media.soundplayer.Sound
import fm.here.media.soundplayer.SoundPlayer
import fm.here.ui.features.chatpicker.ChatPickerPresenter
import fm.here.ui.features.friends.FriendsSheet
import fm.here.ui.features.roompicker.RoomPickerPresenter
import fm.here.ui.features.settings.SettingsScreen
import fm.here.ui.features.usercards.EditUserCardScreen
import fm.here.uicore.config.Config
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo
import fm.here.uicore.util.rememberStateFlowAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A user's profile: the user, how they relate to the signed-in user, their cards, and the friend,
 * message and call actions. [profileId] is the user shown; [roomId] is the room the profile was
 * opened from, if any.
 */
class ProfilePresenter(
    internal val analytics: Analytics,
    private val chatPickerPresenter: ChatPickerPresenter?,
    internal val chatRepository: ChatRepository,
    internal val friendsRepository: FriendsRepository,
    internal val navigator: Navigator,
    private val onlineStatusRepository: OnlineStatusRepository,
    profileId: UserId,
    internal val roomId: BoardId?,
    private val roomPickerPresenter: RoomPickerPresenter?,
    private val roomPresenceRepository: RoomPresenceRepository,
    internal val roomRepository: RoomRepository,
    private val roomWaitlistRepository: RoomWaitlistRepository,
    private val soundEffects: Config.SoundEffects,
    private val soundPlayer: SoundPlayer,
    private val userId: UserId,
    internal val userProfileRepository: UserProfileRepository,
) : Presenter<Profile.State> {

    /**
     * Internal, like the other dependencies, for the helpers that are given this presenter.
     */
    internal val profileUserId: UserId = profileId

    /** The titles of the given cards, in the order of [cardIds]; failures are listed separately. */
    internal fun userCards(cardIds: List<BoardId>): Flow<Pair<List<Pair<BoardId, String>>, List<Throwable>>> =
        flow { emitRoomTitles(cardIds, this@ProfilePresenter) }.map { it to emptyList() }

    @Composable
    override fun present(): Profile.State {
        // Tied to the composition: jobs launched from events are cancelled when present leaves it.
        val scope = rememberCoroutineScope()

        // Kept as a State object, not only delegated, because collectUserCards reads it.
        val profileState = rememberStateFlowAsState {
            userProfileRepository.observe(profileUserId).mapState(ResultToUserProfile)
        }
        val profile by profileState
        val onlineStatus by rememberStateFlowAsState { onlineStatusRepository.observe(profileUserId) }
        // Each of these friend lists is null until it loads.
        val friendIds by rememberStateFlowAsState { friendsRepository.friendIds.mapState { it.result } }
        val pendingRequests by rememberStateFlowAsState { friendsRepository.pendingRequests.mapState { it.result } }
        val sentRequests by rememberStateFlowAsState { friendsRepository.sentRequests.mapState { it.result } }
        val unreadMessageCount by rememberStateFlowAsState {
            // Counts only the first DM whose other user is this profile; no such DM gives 0.
            chatRepository.chatSummaries.mapState { summaries ->
                summaries.orEmpty().values
                    .firstOrNull { (it.members as? ChatSummary.Members.Dm)?.otherUserId == profileUserId }
                    ?.unreadCount ?: 0
            }
        }
        // Whether the profile's user is in the room the profile was opened from.
        val isInRoom = produceState(false) {
            // With no roomId the producer returns at once and isInRoom stays false.
            roomId?.let { roomId ->
                roomPresenceRepository.observe(roomId).map(IsUserInRoomCheck(this@ProfilePresenter)).collect { value = it }
            }
        }
        // Starts empty and is filled by collectUserCards from the profile state.
        val userCards = produceState<PersistentList<Pair<BoardId, String>>>(emptyImmutableList()) {
            collectUserCards(profileState, this@ProfilePresenter)
        }

        // The order decides overlaps: someone both a friend and a requester counts as Friend. A
        // list not yet loaded fails its check, so a friend can briefly show as Stranger.
        val profileType = when {
            profileUserId == userId -> Profile.State.ProfileType.Self
            friendIds?.contains(profileUserId) == true -> Profile.State.ProfileType.Friend
            pendingRequests?.contains(profileUserId) == true -> Profile.State.ProfileType.WantsToBeFriends
            sentRequests?.contains(profileUserId) == true -> Profile.State.ProfileType.SentFriendRequest
            else -> Profile.State.ProfileType.Stranger
        }

        // Remembered, not retained, so these flags go back to their defaults when the presenter
        // leaves composition.
        val pendingAction = remember { mutableStateOf(Profile.State.PendingFriendAction.None) }
        val callButtonState = remember { mutableStateOf(Profile.State.CallButtonState.Visible) }
        val showRoomPicker = remember { mutableStateOf(false) }
        val showChatPicker = remember { mutableStateOf(false) }
        val isCreatingUserCard = remember { mutableStateOf(false) }
        val isDeletingUserCard = remember { mutableStateOf(false) }

        // The picker presenter runs only while its flag is set. With no picker presenter the state
        // is null, so showRoomPicker and showChatPicker stay false even when the flag is set.
        val roomPickerState = if (showRoomPicker.value) roomPickerPresenter?.present(immutableSetOf(profileUserId)) else null
        val chatPickerState = if (showChatPicker.value) chatPickerPresenter?.present(immutableSetOf(profileUserId)) else null

        // canMessage depends only on whether a chat picker presenter was given, not on the
        // relationship.
        return Profile.State(
            isInRoom = isInRoom.value,
            profile = profile,
            profileType = profileType,
            onlineStatus = onlineStatus,
            pendingAction = pendingAction.value,
            // Nobody calls themselves.
            callButtonState = if (profileType == Profile.State.ProfileType.Self) {
                // Hidden for one's own profile, whatever the stored call state is.
                Profile.State.CallButtonState.Hidden
            } else {
                callButtonState.value
            },
            unreadMessageCount = unreadMessageCount,
            showRoomPicker = roomPickerState != null,
            showChatPicker = chatPickerState != null,
            userCards = userCards.value,
            isCreatingUserCard = isCreatingUserCard.value,
            isDeletingUserCard = isDeletingUserCard.value,
            roomPickerState = roomPickerState,
            chatPickerState = chatPickerState,
            canEditTheme = profileType == Profile.State.ProfileType.Self,
            canEditMood = profileType == Profile.State.ProfileType.Self,
            canMessage = chatPickerPresenter != null,
        ) { event ->
            when (event) {
                is Profile.Event.EditProfileClick -> navigator.goTo(EditProfileSheet())
                is Profile.Event.OnMoodClick -> navigator.goTo(EditMoodSheet(profile?.mood))
                is Profile.Event.NewCardClick -> scope.launch { CreateUserCard(this@ProfilePresenter)(isCreatingUserCard, userCards) }
                is Profile.Event.EditCardClick -> {
                    // The card is logged by its token before the editor opens.
                    analytics.userCardEnteredEdit(event.cardId.token)
                    // Opened as an overlay over the profile.
                    navigator.goTo(PresentableScreen(EditUserCardScreen(event.cardId), PresentationInfo.Overlay))
                }
                is Profile.Event.DeleteCardClick -> scope.launch { deleteUserCard(event, isDeletingUserCard) }
                is Profile.Event.OnCardViewed -> analytics.userCardViewed(
                    card = event.currentPage,
                    total = userCards.value.size,
                    target = when (profileType) {
                        // Only Self and Friend have their own targets; requesters, sent requests
                        // and strangers log as OTHER.
                        Profile.State.ProfileType.Self -> Analytics.ProfileTarget.SELF
                        Profile.State.ProfileType.Friend -> Analytics.ProfileTarget.FRIEND
                        else -> Analytics.ProfileTarget.OTHER
                    },
                )
                is Profile.Event.ThemeClick -> navigator.goTo(ThemePickerSheet)
                is Profile.Event.SettingsClick -> navigator.goTo(SettingsScreen())
                is Profile.Event.OnFriendsClick -> navigator.goTo(FriendsSheet())
                is Profile.Event.AddFriend -> {
                    // Set before the launch so the pending state shows at once; the helper is
                    // handed the same holder.
                    pendingAction.value = Profile.State.PendingFriendAction.Requesting
                    scope.launch { addFriend(pendingAction) }
                }
                is Profile.Event.AcceptFriendRequest -> {
                    pendingAction.value = Profile.State.PendingFriendAction.Approving
                    scope.launch { approveFriendRequest(pendingAction) }
                }
                is Profile.Event.IgnoreFriendRequest -> {
                    pendingAction.value = Profile.State.PendingFriendAction.Ignoring
                    scope.launch { ignoreFriendRequest(pendingAction) }
                }
                is Profile.Event.Unfriend -> {
                    pendingAction.value = Profile.State.PendingFriendAction.Unfriending
                    scope.launch { unfriend(pendingAction) }
                }
                is Profile.Event.MessageClick -> showChatPicker.value = true
                // Inside a room the user is invited to that room; elsewhere a room is picked first.
                is Profile.Event.OnCallClick -> if (roomId != null) {
                    // Set to Calling before the invite goes out; OnCallFailedReset brings it back
                    // to Visible.
                    callButtonState.value = Profile.State.CallButtonState.Calling
                    // Gets the scope and the room presence state as well as the call state holder.
                    scope.launch { sendInviteDm(scope, isInRoom, callButtonState) }
                } else {
                    // Outside a room the call starts with choosing a room.
                    showRoomPicker.value = true
                }
                is Profile.Event.OnCallFailedReset -> callButtonState.value = Profile.State.CallButtonState.Visible
                is Profile.Event.OnFanOut -> soundEffects.userCardFanOut?.let { soundPlayer.play(Sound.AppSound(it)) }
                is Profile.Event.HidePickers -> {
                    // Clearing both flags drops both picker states on the next composition.
                    showRoomPicker.value = false
                    showChatPicker.value = false
                }
            }
        }
    }
}
