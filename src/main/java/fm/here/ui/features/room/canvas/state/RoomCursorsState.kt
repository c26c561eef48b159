/*
 * Tracks the remote cursors shown in a room, one per sender. Cursor states live in a retained map
 * keyed by user id, while the presence map is held in snapshot state and refreshed by the
 * composable on each recomposition. Incoming cursor-position events create or move the sender's
 * cursor, taking color and name from the current presence map. The list of all cursors is derived
 * from the map's entries.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf

import com.slack.circuit.retained.rememberRetained

import fm.here.base.data.UserId
import fm.here.core.data.toImmutableList
import fm.here.core.features.room.data.RoomEvent
import fm.here.core.features.room.data.RoomUser
import fm.here.core.features.room.data.nameFor
import fm.here.core.features.room.data.presenceColorFor
import fm.here.ui.features.room.canvas.RoomCursorState
import fm.here.ui.shared.room.toColor

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentMap

class RoomCursorsState(
    private val cursorStates: MutableMap<UserId, RoomCursorState>,
    present: PersistentMap<UserId, RoomUser>,
) {
    private var present: PersistentMap<UserId, RoomUser> by mutableStateOf(present)

    /**
     * This is recomputed when the observed map gains or loses entries, as the snapshot map from
     * the factory does, and each result is a new immutable list of pairs.
     */
    val all: PersistentList<Pair<UserId, RoomCursorState>> by derivedStateOf {
        cursorStates.entries.map { entry -> entry.key to entry.value }.toImmutableList()
    }

    suspend fun handleDataMessage(dataEvent: RoomEvent.CursorPosition, senderId: UserId) {
        val cursor =
            cursorStates[senderId]
                ?: RoomCursorState(
                    color = present.presenceColorFor(senderId).toColor(),
                    name = present.nameFor(senderId),
                    startPosition = dataEvent.position,
                ).also { cursorStates[senderId] = it }

        // Color and name are refreshed on every message, so presence changes also reach cursors
        // that already exist.
        cursor.color = present.presenceColorFor(senderId).toColor()
        cursor.name = present.nameFor(senderId)
        cursor.moveTo(dataEvent.position)
    }

    fun remove(userId: UserId) = cursorStates.remove(userId)

    fun update(present: PersistentMap<UserId, RoomUser>) {
        this.present = present
    }
}

@Composable
fun rememberRoomCursorsState(present: PersistentMap<UserId, RoomUser>): RoomCursorsState {
    val cursorStates = rememberRetained { mutableStateMapOf<UserId, RoomCursorState>() }
    val state = remember { RoomCursorsState(cursorStates, present) }
    // This runs on every recomposition so that the state, remembered only once, sees the latest
    // presence map.
    state.update(present)
    return state
}
