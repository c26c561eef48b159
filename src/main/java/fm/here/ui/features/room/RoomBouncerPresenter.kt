/*
 * Decides whether the user may enter a room: it turns the screen's room id or alias into a
 * BoardId, loads the user's membership and the room, then admits the user, offers the waitlist or
 * raises an error dialog. present() returns Loading until each piece is available, Loaded once
 * member and room are both known, and Error as soon as any step writes errorState, which every
 * asynchronous branch shares and which wins on the next composition. Each admission path goes
 * through continueToRoom, which updates the lobby, reports analytics, waits out the rest of a
 * one-second minimum and then navigates to the room screen.
 */
package fm.here.ui.features.room

import android.content.res.Resources

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf

import com.slack.circuit.retained.produceRetainedState
import com.slack.circuit.retained.rememberRetained
import com.slack.circuit.runtime.Navigator
import com.slack.circuit.runtime.presenter.Presenter

import fm.here.base.data.ResultOrError
import fm.here.base.data.UserId
import fm.here.core.analytics.Analytics
import fm.here.core.data.BoardId
import fm.here.core.features.lobby.LobbyRepository
import fm.here.core.features.room.RoomMemberRepository
import fm.here.core.features.room.RoomRepository
import fm.here.core.features.room.RoomWaitlistRepository
import fm.here.core.features.room.data.Room
import fm.here.core.features.room.data.RoomMember
import fm.here.core.features.room.data.RoomMemberError
import fm.here.ui.R
import fm.here.ui.features.room.RoomBouncer.State
import fm.here.uicore.navigation.ComplexNavigation

import java.util.UUID

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import timber.log.Timber

/**
 * The userId is both the member looked up for the room and the token passed to the lobby calls;
 * screen supplies the room reference and the analytics source.
 */
class RoomBouncerPresenter(
    private val analytics: Analytics,
    private val clock: Clock,
    private val lobbyRepository: LobbyRepository,
    private val navigator: Navigator,
    private val resources: Resources,
    private val roomMemberRepository: RoomMemberRepository,
    private val roomRepository: RoomRepository,
    private val roomWaitlistRepository: RoomWaitlistRepository,
    private val screen: RoomBouncerScreen,
    private val userId: UserId,
) : Presenter<RoomBouncer.State> {

    @Composable
    override fun present(): State {
        // Captured once and retained, so the one-second minimum in continueToRoom counts from the
        // first composition, not from whichever effect later admits the user.
        val startedAtMillis = rememberRetained { clock.now() }
        // Retained so the same tip stays on screen across recompositions instead of a new random
        // one each time.
        val tip = rememberRetained {
            resources.getStringArray(R.array.room_tips).random()
        }
        // Null means no error; any branch that sets it switches present() to the Error state, and
        // nothing here resets it to null, so an error ends the flow until the user goes back.
        val errorState = rememberRetained {
            mutableStateOf<State.ErrorDialogType?>(null)
        }

        // The explicit null checks below ensure that, down the line, we always have:
        // - A valid RoomId,
        // - The RoomMember,
        // - The Room.

        val error = errorState.value
        return if (error != null) {
            // Only GoBack is expected from the error dialog; a JoinWaitlist here is treated as a
            // programming error and throws.
            State.Error(error, tip) { event ->
                when (event) {
                    is RoomBouncer.Event.GoBack -> navigator.pop()
                    is RoomBouncer.Event.JoinWaitlist -> error("Unexpected")
                }
            }
        } else {
            // A direct room id is published at once, while an alias is first resolved through
            // roomRepository; if resolving fails the value stays null and the screen leaves
            // Loading only because errorState becomes RoomDoesNotExist.
            val boardId = produceRetainedState<BoardId?>(initialValue = null) {
                when (val s = screen) {
                    is RoomBouncerScreen.WithRoomId -> {
                        log.d("Received ${s.roomId}")
                        value = s.roomId
                    }

                    is RoomBouncerScreen.WithRoomIdOrAlias -> {
                        roomRepository.resolve(s.roomIdOrAlias)
                            .onSuccess {
                                log.d("Resolved $it")
                                value = it
                            }
                            .onFailure {
                                log.e("Failed to resolve room alias: ${it.message}")
                                errorState.value = State.ErrorDialogType.RoomDoesNotExist
                            }
                    }
                }
            }.value

            // The member and room producers below start only after this is non-null, so they never
            // fetch with a missing board.
            if (boardId == null) {
                State.Loading(tip) { }
            } else {
                // The whole ResultOrError is kept rather than just the member, because a
                // DoesNotExist error still lets the user through the join-mode checks while any
                // other error ends in a Generic dialog.
                val member = produceRetainedState<ResultOrError<RoomMember, RoomMemberError>?>(
                    initialValue = null,
                ) {
                    log.d("Loading member $userId..")
                    val result = roomMemberRepository.fetch(boardId, userId)
                    when {
                        result.result != null -> log.d("Loaded ${result.result}")
                        result.error is RoomMemberError.DoesNotExist -> log.d("Member does not exist!")
                        else -> log.e("Failed to load member: ${result.error}")
                    }

                    value = result
                }.value

                // On failure the value stays null, so Loaded is never reached and the Generic
                // error is what moves the screen on.
                val room = produceRetainedState<Room?>(initialValue = null) {
                    log.d("Loading room $boardId..")
                    val result = roomRepository.fetch(boardId)
                    when {
                        result.result != null -> {
                            log.d("Loaded ${result.result}")
                            value = result.result
                        }

                        else -> {
                            log.e("Failed to load room: ${result.error}")
                            errorState.value = State.ErrorDialogType.Generic
                        }
                    }
                }.value

                if (member == null || room == null) {
                    State.Loading(tip) { }
                } else {
                    // Set only by the admission effect for WAITLIST rooms, which tells the UI to
                    // offer the join button.
                    val canWaitlist = rememberRetained {
                        mutableStateOf(false)
                    }

                    // Set only by the JoinWaitlist event; flipping it to true is what starts the
                    // waiting effect below.
                    val inWaitlist = rememberRetained {
                        mutableStateOf(false)
                    }

                    // The order of the checks matters: a ban is checked before the owner or host
                    // shortcut, so a banned host is still refused. For example, a member result of
                    // null with a DoesNotExist error in an OPEN room falls through to the join
                    // mode and enters, while a network error stops at the Generic branch.
                    LaunchedEffect(member, room) {
                        when {
                            member.result?.isBanned == true -> {
                                errorState.value = State.ErrorDialogType.Banned
                            }

                            member.result?.isOwnerOrHost == true -> {
                                continueToRoom(
                                    startedAtMillis = startedAtMillis,
                                    room = room,
                                )
                            }

                            member.error != null && member.error !is RoomMemberError.DoesNotExist -> {
                                errorState.value = State.ErrorDialogType.Generic
                            }

                            else -> when (room.joinMode) {
                                // UNKNOWN join modes are let in just like OPEN rooms.
                                Room.JoinMode.OPEN,
                                Room.JoinMode.UNKNOWN -> {
                                    continueToRoom(
                                        startedAtMillis = startedAtMillis,
                                        room = room,
                                    )
                                }

                                Room.JoinMode.WAITLIST -> {
                                    // Joining the waitlist is started by the user, see JoinWaitlist below.
                                    canWaitlist.value = true
                                }

                                // For group rooms the decision is left to the server: true enters,
                                // false shows Denied, and a failed call shows Generic.
                                Room.JoinMode.GROUP -> {
                                    roomRepository.canJoin(room.id)
                                        .onSuccess {
                                            if (it) {
                                                // We're allowed in. Go!
                                                continueToRoom(
                                                    startedAtMillis = startedAtMillis,
                                                    room = room,
                                                )
                                            } else {
                                                log.w("Not allowed to enter room per API.")
                                                errorState.value = State.ErrorDialogType.Denied
                                            }
                                        }
                                        .onFailure {
                                            log.w("Failed to check if can join group: ${it.message}")
                                            errorState.value = State.ErrorDialogType.Generic
                                        }
                                }
                            }
                        }
                    }

                    // Keyed on inWaitlist so a wait cut short by leaving composition starts again
                    // when present() is composed anew.
                    LaunchedEffect(inWaitlist.value) {
                        // The effect also runs once with false when first composed; in that case
                        // it does nothing.
                        if (inWaitlist.value) {
                            // Suspends until a decision arrives: approval enters the room, refusal
                            // shows Denied, and a failure shows Generic.
                            roomWaitlistRepository.waitForAdmittance(boardId)
                                .onSuccess { isApproved ->
                                    if (isApproved) {
                                        continueToRoom(
                                            startedAtMillis = startedAtMillis,
                                            room = room,
                                        )
                                    } else {
                                        errorState.value = State.ErrorDialogType.Denied
                                    }
                                }
                                .onFailure {
                                    errorState.value = State.ErrorDialogType.Generic
                                }
                        }
                    }

                    // Loaded is returned while the admission effect is still running, so an
                    // admitted user sees this state until navigation replaces the screen.
                    State.Loaded(
                        room = room,
                        canWaitlist = canWaitlist.value,
                        inWaitlist = inWaitlist.value,
                        tip = tip,
                    ) { event ->
                        when (event) {
                            is RoomBouncer.Event.GoBack -> navigator.pop()
                            is RoomBouncer.Event.JoinWaitlist -> {
                                // Changing this key is what relaunches the waitlist effect above
                                // with a true value.
                                inWaitlist.value = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lobby failures are only logged, so entry continues regardless. The delay uses the time
     * already spent: started at 0 and now at 300 ms waits 700 ms, while at 1.4 s the duration is
     * negative and delay returns at once.
     */
    private suspend fun continueToRoom(startedAtMillis: Instant, room: Room) {
        lobbyRepository.createIfNeeded(userId.token, room.id)
            .onFailure { e ->
                log.e("Failed to create membership: ${e.message}")
            }
        lobbyRepository.update(userId.token, room)
            .onFailure { e ->
                log.e("Failed to update membership: ${e.message}")
            }
        // Reported after the lobby calls and before the minimum-display wait, so it is sent even
        // if the wait is cut short by leaving composition.
        analytics.roomEntered(
            roomId = room.id.token,
            joinMode = room.joinMode,
            source = screen.source,
        )
        // Keep the bouncer on screen for at least a second.
        delay(1.seconds - (clock.now() - startedAtMillis))
        // A fresh random stamp is made on each navigation and handed to the room screen along with
        // the room id.
        val stamp = RoomBouncerScreen.Stamp(UUID.randomUUID().toString())
        val destination = RoomScreen(roomId = room.id, bouncerStamp = stamp)
        navigator.goTo(ComplexNavigation.Replace(destination))
    }

    companion object {
        /**
         * A getter rather than a stored tree, so Timber.tag is applied anew before every log call
         * and each message carries the tag.
         */
        private val log: Timber.Tree
            get() = Timber.tag("RoomBouncer")
    }
}
