/*
 * Holds the UI state and events for a room's members sheet built on Circuit. State keeps member
 * ids in three lists (here, not here and banned), with lookups keyed by user id for summaries,
 * call states, friendship and sent requests, plus the nested waitlist state. The UI reports each
 * user action by passing an Event to the state's send callback. Waitlist actions are wrapped so
 * they travel through that same callback.
 */
package fm.here.ui.features.room.members

import com.slack.circuit.runtime.CircuitUiEvent
import com.slack.circuit.runtime.CircuitUiState
import fm.here.base.data.UserId
import fm.here.core.data.emptyImmutableList
import fm.here.core.data.emptyImmutableMap
import fm.here.core.data.emptyImmutableSet
import fm.here.design.components.profile.UserSummary
import fm.here.ui.features.friends.SentRequestStatus
import fm.here.ui.features.room.waitlist.RoomWaitlist
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

object RoomMembers {
    /**
     * The three id lists carry only ids, so display data for an id must be read from users.
     */
    data class State(
        val here: PersistentList<UserId>,
        val notHere: PersistentList<UserId>,
        val banned: PersistentList<UserId>,
        val callStates: PersistentMap<UserId, RoomMembersSheet.CallState>,
        val users: PersistentMap<UserId, UserSummary>,
        val friendIds: PersistentSet<UserId>,
        val friendRequests: PersistentMap<UserId, SentRequestStatus>,
        val waitlistState: RoomWaitlist.State,
        val send: (Event) -> Unit
    ) : CircuitUiState {

        companion object {
            /**
             * All collections are empty and send ignores every event, so any event sent while this
             * state is shown is dropped.
             */
            val EMPTY = State(
                here = emptyImmutableList(),
                notHere = emptyImmutableList(),
                banned = emptyImmutableList(),
                callStates = emptyImmutableMap(),
                users = emptyImmutableMap(),
                friendIds = emptyImmutableSet(),
                friendRequests = emptyImmutableMap(),
                waitlistState = RoomWaitlist.State.EMPTY,
                send = {}
            )
        }
    }

    sealed interface Event : CircuitUiEvent {
        data class OnMemberClick(
            val userId: UserId
        ) : Event
        data class OnCallFriendClick(
            val userId: UserId
        ) : Event
        data object OnCallFriendsClick : Event
        data class OnMessageFriendClick(
            val userId: UserId
        ) : Event
        data class AddFriend(
            val userId: UserId
        ) : Event
        data class OnCallFailAnimationEnded(
            val userId: UserId
        ): Event

        /**
         * Wrapping a RoomWaitlist.Event lets waitlist actions reach whoever handles this sheet's
         * events.
         */
        data class WaitlistEvent(
            val event: RoomWaitlist.Event
        ) : Event
        data object OnShareInvite : Event

        companion object {
            /**
             * WaitlistAllow(id) yields WaitlistEvent(RoomWaitlist.Event.Allow(id)), and
             * WaitlistIgnore builds the matching Ignore in the same way.
             */
            fun WaitlistAllow(userId: UserId): Event = WaitlistEvent(RoomWaitlist.Event.Allow(userId))
            fun WaitlistIgnore(userId: UserId): Event = WaitlistEvent(RoomWaitlist.Event.Ignore(userId))
        }
    }
}
