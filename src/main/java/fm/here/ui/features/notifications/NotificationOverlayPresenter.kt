/*
 * Shows one in-app notification at a time, and only while the user is signed in. When signed in,
 * the Authed presenter merges three sources into one retained shared flow: friends newly added to
 * the friend list, incoming chat messages for chats not on screen, and new pending friend
 * requests. A collector copies each queued item into the retained `notification` state. That state
 * drives a profile lookup for the users involved, and those profiles become design summaries for
 * the UI. Events from the overlay navigate where needed and always call `dismiss`, which clears
 * both the state and the queue's replayed item.
 */
package fm.here.ui.features.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter
import fm.here.base.coroutines.windowed
import fm.here.base.data.UserId
import fm.here.base.koin.getInroomScopeOrNull
import fm.here.core.analytics.Analytics
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.core.data.immutableSetOf
import fm.here.core.data.toImmutableMap
import fm.here.core.features.auth.AuthManager
import fm.here.core.features.chat.ChatRepository
import fm.here.core.features.chat.data.ChatSummary
import fm.here.core.features.friends.FriendsRepository
import fm.here.core.features.profile.UserProfileRepository
import fm.here.core.features.profile.data.UserProfile
import fm.here.design.components.profile.UserSummary
import fm.here.ui.ImagePreloader
import fm.here.ui.features.chats.ChatsSheet
import fm.here.ui.features.chats.chat.ChatScreen
import fm.here.ui.features.lobby.LobbyScreen
import fm.here.ui.features.notifications.NotificationOverlay.Event
import fm.here.ui.features.notifications.NotificationOverlay.State
import fm.here.ui.features.room.RoomBouncerScreen
import fm.here.uicore.data.toDesign
import fm.here.uicore.navigation.Destination
import fm.here.uicore.navigation.PresentableScreen
import fm.here.uicore.navigation.PresentationInfo
import fm.here.uicore.navigation.goTo
import fm.here.uicore.navigation.isCurrentDestination
import fm.here.uicore.navigation.isCurrentScreen
import fm.here.uicore.util.retainedFlowState
import kotlinx.collections.immutable.PersistentMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// True when the chat of the summary is already on screen
internal fun isCurrentScreenThisChat(navigator: Navigator, summary: ChatSummary): Boolean {
    // A user-id destination matches only when the summary is a DM whose members contain that user;
    // chat id and group id destinations compare directly, and any other destination never matches.
    fun matcher(destination: Destination): Boolean = when (destination) {
        is ChatScreen.ByUserId -> summary.members is ChatSummary.Members.Dm &&
            summary.members.contains(destination.userId)
        is ChatScreen.ByChatId -> destination.chatId == summary.id
        is ChatScreen.ByGroupId -> destination.groupId == summary.groupId
        else -> false
    }
    // If the chats sheet is the current destination, every chat counts as shown, so no message
    // notification is queued for any chat.
    return navigator.isCurrentDestination(::matcher) ||
        navigator.isCurrentScreen(::matcher) ||
        navigator.isCurrentDestination(ChatsSheet())
}

class NotificationOverlayPresenter(
    private val authManager: AuthManager,
    private val getAuthed: () -> Authed
) : Presenter<State> {

    @Composable
    override fun present(): State {
        // Collected as Compose state, so signing in or out recomposes and switches branches.
        val isSignedIn by authManager.isSignedIn.collectAsState()
        return if (isSignedIn) {
            // `getAuthed` runs once each time the signed-in branch enters composition; signing out
            // drops the remembered instance, so signing in again builds a fresh Authed.
            remember {
                getAuthed()
            }.present()
        } else {
            State.NotAuthed
        }
    }

    /**
     * Fields are internal because this instance is handed as `this@Authed` to the friend-request
     * click handlers and to `AuthedPreloadAvatar`.
     */
    class Authed(
        internal val analytics: Analytics,
        internal val chatRepository: ChatRepository,
        internal val friendsRepository: FriendsRepository,
        internal val imagePreloader: ImagePreloader,
        internal val navigator: Navigator,
        internal val userId: UserId,
        internal val userProfileRepository: UserProfileRepository,
    ) : Presenter<State> {
        @Composable
        override fun present(): State {
            // Launched preloads and friend-request actions are cancelled when this presenter
            // leaves composition.
            val scope = rememberCoroutineScope()
            // Retained so the queue outlives recomposition. `replay = 1` hands a restarted
            // collector the latest item. When the 64-slot extra buffer is full, `emit` suspends
            // and `tryEmit` returns false.
            val notificationQueue = rememberRetained {
                MutableSharedFlow<State.NotificationData>(
                    replay = 1,
                    extraBufferCapacity = 64,
                    onBufferOverflow = BufferOverflow.SUSPEND
                )
            }
            var notification by rememberRetained {
                mutableStateOf<State.NotificationData>(State.NotificationData.None)
            }

            // Clearing only the state is not enough, because a restarted collector would get the
            // old item back from the replay cache; emitting None overwrites that cache. `tryEmit`
            // is used because event callbacks cannot suspend.
            val dismiss: () -> Unit = {
                notification = State.NotificationData.None
                notificationQueue.tryEmit(State.NotificationData.None)
            }


            // Each window destructures into a previous and a current friend-id set, and the ids
            // only in the current set are the new friends; for example, previous {a, b} and
            // current {a, b, c} yields c.
            LaunchedEffect(Unit) {
                friendsRepository.friendIds
                    .mapNotNull { it.result }
                    .windowed(2)
                    .flatMapLatest { (previous, current) -> (current - previous).asFlow() }
                    .onEach { newFriendId ->
                        val current = notification
                        // A shown request from the person who has just become a friend is
                        // dismissed right away in `onEach`. This runs ahead of `conflate`, so it
                        // happens even for ids that a slow collector later drops.
                        if (current is State.NotificationData.FriendRequest && current.userId == newFriendId) {
                            dismiss()
                        }
                    }
                    .conflate()
                    .collect { newFriendId ->
                        preloadAvatar(newFriendId)
                        // Because of `conflate`, new ids that arrive during a slow avatar preload
                        // are dropped except the latest. The preload is awaited for up to 5
                        // seconds before the item is queued.
                        notificationQueue.emit(State.NotificationData.FriendAccepted(userId, newFriendId))
                    }
            }

            LaunchedEffect(Unit) {
                // The on-screen check runs when each message arrives, not when the notification is
                // shown.
                chatRepository.chatNotifications()
                    .filter { !isCurrentScreenThisChat(navigator, it.chat) }
                    .map {
                        State.NotificationData.Message(
                            message = it.message,
                            chat = it.chat,
                        )
                    }.collect { notificationQueue.emit(it) }
            }

            LaunchedEffect(Unit) {
                // New pending requests are found with the same previous/current set difference
                // used for friends. `conflate` keeps only the latest request while `emit` into the
                // queue is suspended.
                friendsRepository.pendingRequests
                    .mapNotNull { it.result }
                    .windowed(2)
                    .flatMapLatest { (previous, current) -> (current - previous).asFlow() }
                    .map { State.NotificationData.FriendRequest(it) }
                    .conflate()
                    .collect(notificationQueue)
            }

            // Each queued item replaces the current notification at once, so a newer item
            // overrides one still on screen.
            LaunchedEffect(notificationQueue) {
                notificationQueue
                    .collect { notification = it }
            }


            // `snapshotFlow` re-reads `notification` on every change. `flatMapLatest` then drops
            // the old profile observation and observes the new id set, which includes the
            // signed-in user for FriendAccepted. A missing result becomes an empty map.
            val profiles by retainedFlowState(emptyImmutableMap<UserId, UserProfile>()) {
                snapshotFlow {
                    when (val data = notification) {
                        is State.NotificationData.DmCall -> data.chat.members.all()
                        is State.NotificationData.Message -> data.chat.members.all()
                        is State.NotificationData.FriendAccepted -> immutableSetOf(data.newFriendId, userId)
                        is State.NotificationData.FriendRequest -> immutableSetOf(data.userId)
                        is State.NotificationData.None -> emptyImmutableSet()
                    }
                }
                    .flatMapLatest { userIds -> userProfileRepository.observe(userIds.toSet()) }
                    .map { it.result.orEmpty().toImmutableMap() }
            }

            // Recomputed only when `profiles` changes, not on every recomposition.
            val users: PersistentMap<UserId, UserSummary> by remember {
                derivedStateOf {
                    profiles.mapValues { it.value.toDesign() }.toImmutableMap()
                }
            }

            // A new state object with a fresh event handler is built on every recomposition.
            return State.Authed(
                users,
                notification,
                userId
            ) { event ->
                when (event) {
                    is Event.Dismiss -> dismiss()
                    is Event.OnReplyClick -> {
                        // Group chats always open the lobby followed by the chat for the group id.
                        if (!event.isDm) {
                            navigator.goTo(LobbyScreen(), ChatScreen(event.groupId))
                        } else {
                            // When an in-room scope exists, the DM opens as a sheet over the
                            // current screen; otherwise the lobby is opened with the chat on top.
                            if (getInroomScopeOrNull() != null) {
                                navigator.goTo(
                                    PresentableScreen(
                                        ChatScreen(event.chatId),
                                        PresentationInfo.Sheet()
                                    )
                                )
                            } else {
                                navigator.goTo(LobbyScreen(), ChatScreen(event.chatId))
                            }
                        }
                        // Dismissed only after navigating.
                        dismiss()
                    }

                    is Event.OnAcceptCallClick -> {
                        // Dismissed before navigating. The signed-in user's avatar preload runs in
                        // the background and is not awaited.
                        dismiss()

                        scope.launch {
                            preloadAvatar(userId)
                        }

                        navigator.goTo(
                            LobbyScreen(),
                            RoomBouncerScreen(
                                event.roomId,
                                Analytics.RoomEnteredSource.CALL_NOTIFICATION
                            )
                        )
                    }
                    is Event.OnIgnoreCallClick -> dismiss()
                    is Event.OnAcceptFriendRequestClick -> {
                        // The request is handled in the composition scope, so it is cancelled if
                        // the overlay leaves composition before it finishes.
                        dismiss()

                        scope.launch {
                            NotificationOverlayPresenterAuthedAcceptFriendRequestClick(this@Authed, event)()
                        }
                    }

                    is Event.OnIgnoreFriendRequestClick -> {
                        dismiss()

                        scope.launch {
                            NotificationOverlayPresenterAuthedIgnoreFriendRequestClick(this@Authed, event)()
                        }
                    }
                }
            }
        }

        /**
         * Callers never see a failure from this method. `TimeoutCancellationException` is a
         * subclass of `CancellationException`, so its catch must come first to treat a timeout
         * after 5000 ms as a normal finish.
         */
        internal suspend fun preloadAvatar(userId: UserId) {
            try {
                withTimeout(5000L) {
                    AuthedPreloadAvatar(this@Authed, userId).preloadAvatar()
                }
            } catch (e: TimeoutCancellationException) {
                // A slow preload is ignored
            } catch (e: CancellationException) {
                // Other cancellations are rethrown so that cancelling the caller's coroutine still
                // stops the work.
                throw e
            } catch (e: Throwable) {
                // A failed preload is ignored
            }
        }
    }
}
