/*
 * Draws the room-call sheet from presenter state: a search bar on top and a lazy list of friend
 * rows below. Every user action goes back to the presenter as a RoomCall event through state.send.
 * Each row's call status comes from the state's failed and pending sets.
 */
package fm.here.ui.features.room.call

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.slack.circuit.runtime.ui.Ui
import fm.here.design.components.SearchBar

/**
 * This stateless object only hands its state and modifier to RoomCallContent.
 */
object RoomCallUi : Ui<RoomCall.State> {

    @Composable
    override fun Content(state: RoomCall.State, modifier: Modifier) {
        RoomCallContent(state, modifier)
    }
}

/**
 * A search field over the friends that can be called into the room, each with a button that
 * shows whether the call is being placed or has failed.
 */
@Composable
internal fun RoomCallContent(state: RoomCall.State, modifier: Modifier = Modifier) {
    Column(modifier) {
        SearchBar(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            onQueryChanged = { state.send(RoomCall.Event.OnQueryUpdated(it)) },
        )
        LazyColumn {
            // Keying rows by the id token keeps each row's Compose state tied to its friend when
            // the list changes. The failed set is checked first, so an id in both sets shows
            // CallFailed.
            items(state.friends, key = { it.id.token }) { user ->
                CallFriendRow(
                    user = user,
                    callState = when (user.id) {
                        in state.failedCalls -> CallState.CallFailed
                        in state.pendingCalls -> CallState.Calling
                        else -> CallState.Callable
                    },
                    onCallClick = { state.send(RoomCall.Event.OnCallFriendClick(user.id)) },
                    onResetCallFailed = { state.send(RoomCall.Event.OnResetCallFailed(user.id)) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
        }
    }
}
