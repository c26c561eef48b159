/*
 * Holds the reactions currently shown on the room canvas in a snapshot map keyed by random ids.
 * One add overload makes a reaction that stays at its position. The other makes a reaction that
 * travels to a destination and records whether it hits. Both reuse one painter per emoji string,
 * all exposes the map as an immutable list that updates when the map changes, and remove deletes a
 * reaction by its id.
 */
package fm.here.ui.features.room.canvas.state

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.TextMeasurer
import fm.here.core.data.BpOffset
import fm.here.core.data.toImmutableList
import fm.here.ui.features.room.canvas.RoomReaction
import fm.here.ui.features.room.canvas.RoomReactionDirectedState
import fm.here.ui.features.room.canvas.RoomReactionState
import java.util.UUID
import kotlinx.collections.immutable.PersistentList

class RoomReactionsState internal constructor(
  private val measurer: TextMeasurer,
  private val reactionStates: SnapshotStateMap<String, RoomReaction>,
) {

  /**
   * This is a plain map, not snapshot state, and entries are never evicted, so each distinct emoji
   * string keeps its painter for the life of this object.
   */
  private val painterCache = mutableMapOf<String, EmojiReactionPainter>()

  /**
   * Random ids let two identical emojis at the same spot exist as separate entries.
   */
  private fun newId(): String = UUID.randomUUID().toString()

  private fun painterFor(emoji: String) =
    painterCache.getOrPut(emoji) { EmojiReactionPainter(measurer, emoji) }

  /**
   * This is recomputed only when the snapshot map changes, and readers get a copy that later adds
   * or removes do not alter.
   */
  val all: PersistentList<RoomReaction> by derivedStateOf {
    reactionStates.values.toImmutableList()
  }

  fun add(reaction: String, position: BpOffset) {
    val state = RoomReactionState(
      id = newId(),
      reaction = painterFor(reaction),
      offset = position,
    )
    reactionStates[state.id] = state
  }

  fun add(
    reaction: String,
    position: BpOffset,
    destination: BpOffset,
    doesHit: Boolean,
  ) {
    val state = RoomReactionDirectedState(
      id = newId(),
      reaction = painterFor(reaction),
      offset = position,
      destination = destination,
      doesHit = doesHit,
    )
    reactionStates[state.id] = state
  }

  fun remove(reactionState: RoomReaction) {
    // Removing a reaction whose id is no longer in the map does nothing.
    reactionStates.remove(reactionState.id)
  }
}
